/*
 * A Swing main window for a telephone exchange ("central") that it reaches over USB or Ethernet
 * through BSocket. It downloads the full configuration to a file, loads a configuration file and
 * uploads chosen sectors of it, resets the device, and sets its clock. Connection fields are
 * restored from a properties file at start-up and written back each time tryConnect builds a
 * socket. Most actions first call updateCentralType, which sets the static ConfFile.esTekna and
 * ConfFile.flashSectors; the file filters and sector layouts used later read that shared state.
 * Transfers run in SwingWorker subclasses that leave the frame disabled until ProgressNotify runs
 * on the event thread.
 */
package tellezo;

import Splash.Splash_2;

import UI.CustomProgressMonitor;
import UI.Util;

import app.App;

import bsocket.BSocket;
import bsocket.CommEth;
import bsocket.CommInterface;
import bsocket.CommUSB;
import bsocket.ConfFile;
import bsocket.SectorWidth;
import bsocket.SeleniaFlashSectors;
import bsocket.TeknaFlashSectors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import webupdate.WebUpdateDialog;

public class MainFrame extends javax.swing.JFrame {
		
	/**
	 * Relative name, so the properties file is read and written in the process working directory,
	 * not beside the program.
	 */
	final static String configFileName = "CConfig.config";
	/**
	 * Created lazily by loadProps; the constructor calls loadProps, so the field is non-null
	 * afterwards even when the file could not be read.
	 */
	Properties configProps=null;
	
	/**
	 * Configuration last read by menuAbrir. It stays null until a file loads, and a failed read
	 * puts the previous object back; uploadConfig refuses to run while it is null.
	 */
	private ConfFile OpenedConfFile = null;
	
	
	/**
	 * Returns true only when the file was read. On a missing or bad file the properties stay
	 * empty, so every getProperty in the constructor returns null and falls back to a default. The
	 * constructor ignores the result.
	 */
	private boolean loadProps(){
		if (configProps==null) configProps = new Properties();
		try (FileInputStream in = new FileInputStream(configFileName)){
			configProps.load(in);
			return true;
		}catch(Exception e){
			System.out.println("error cargando config: "+e);
		}
		return false;
	}
	
	/**
	 * Overwrites the whole file with every current entry. Failures are only printed, so a failed
	 * save never interrupts a connection or a transfer.
	 */
	private void saveProps(){
		try (FileOutputStream out = new FileOutputStream(configFileName)){
			// The second argument is written as a comment header line at the top of the file.
			configProps.store(out, "PAC");
		}catch(Exception e){
			System.out.println("error guardando config: "+e);
		}			
	}
		
	/**
	 * Creates new form MainFrame
	 */
	public MainFrame() {
		// Must run first: the lines below write into the text fields and combo box that
		// initComponents creates.
		initComponents();
		
		loadProps();

		String s = configProps.getProperty("hostName"); 
		// With no saved host, the default depends on the OS name: a fixed host name on Windows and
		// a fixed numeric address elsewhere.
		if (s==null){
			if (System.getProperty("os.name").contains("Windows")) s = "nexo_ep";
										else s = "192.168.1.10"; 
		}
		textHost.setText(s);
		s = configProps.getProperty("hostPort");  if (s==null) s=String.valueOf(BSocket.defaultPort); textPort.setText(s);
		// A stored password goes through PassCrypt.decrypt, the inverse of the PassCrypt.encrypt
		// call in tryConnect. With none stored, a fixed default is shown as plain text.
		s = configProps.getProperty("hostPasswd");  
		if (s==null) s="1234";
		else s = PassCrypt.decrypt(s);
		textPasswd.setText(s);
		
		s = configProps.getProperty("connType");
		if (s==null) s = "Ethernet";
		
		// Index 0 is "USB" and 1 is "Ethernet", in the model order set in initComponents; any
		// saved value other than "USB" selects Ethernet. Selecting fires the combo's action
		// listener, so comboConexActionPerformed runs here and sets which network fields are
		// visible.
		if (s.equals("USB")) 	comboConex.setSelectedIndex(0);
		else 					comboConex.setSelectedIndex(1);
		
				
		
		// The relative name is resolved against this class's package by createImageIcon.
		this.setIconImage( createImageIcon("logviewer.png","").getImage() );
		
		// Send stays disabled until menuAbrir has loaded a configuration file.
		menuEnviar.setEnabled(false);

		}
	
	/** Returns an ImageIcon, or null if the path was invalid. */
	protected ImageIcon createImageIcon(String path, String description) {
		// A path without a leading slash is looked up in the package of this class.
		java.net.URL imgURL = getClass().getResource(path);
		if (imgURL != null) return new ImageIcon(imgURL, description);
		else {
				System.err.println("Couldn't find file: " + path);
				return null;
		}
	}
	
	private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {
		// Ends the JVM at once; no pending worker is waited for.
		System.exit(0);
		
	}
	
	/**
	 * Called through invokeLater from the upload and download workers. "what" picks the success
	 * text ("Download" or "Upload"). On failure err is dereferenced, so callers pass a non-null
	 * exception whenever wasOK is false. The frame is re-enabled in both cases, undoing what the
	 * caller disabled before starting the worker.
	 */
	public void ProgressNotify(boolean wasOK, String what, Exception err){
		if (wasOK){
			String msg = "Nada";
			if (what.equals("Download")) msg = "Archivo guardado.";
			else
			if (what.equals("Upload")) msg = "Archivo enviado.";
			MsgInfo(msg);
			// Saves the properties after a successful transfer.
			saveProps();
		}else MsgErr("Error: "+err.getMessage());
		setEnabled(true); 
		setFocusableWindowState(true);
		toFront();
	}
	
	/**
	 * The filter follows the device type set by the preceding updateCentralType call. Returns the
	 * absolute path, or null when the user cancels or picks a file that does not exist (after
	 * showing an error).
	 */
	private String showOpenDialog(){
		JFileChooser fc = new JFileChooser();
		FileNameExtensionFilter ftxt;
		if (ConfFile.esTekna){
			ftxt = new FileNameExtensionFilter("Configuración Tekna", "tkn");
		}else {
			ftxt = new FileNameExtensionFilter("Configuración 824", "824");
		}
		fc.addChoosableFileFilter(ftxt);
		fc.setFileFilter(ftxt);
		int returnVal = fc.showOpenDialog(this);

		if (returnVal!=JFileChooser.APPROVE_OPTION ) return null;
		
		String fname = fc.getSelectedFile().getAbsolutePath();
		if (!fc.getSelectedFile().exists()){
			MsgErr("El archivo especificado no existe.");
			return null;
		}


		  
		return fname;	
	}
	
	
	/**
	 * Appends the device's extension when the typed name lacks it. For example, "backup" becomes
	 * "backup.824" when esTekna is false, while "backup.824" is kept as is. It returns null on
	 * cancel; overwriting is checked by the caller.
	 */
	private String showSaveDialog(){
		JFileChooser fc = new JFileChooser();
		String extension = "";
		FileNameExtensionFilter ftxt;
		if (ConfFile.esTekna){
			ftxt = new FileNameExtensionFilter("Configuración Tekna", "tkn");
			extension = ".tkn";
		}else {
			ftxt = new FileNameExtensionFilter("Configuración 824", "824");
			extension = ".824";
		}
		fc.addChoosableFileFilter(ftxt);
		fc.setFileFilter(ftxt);
		int returnVal = fc.showSaveDialog(this);
		if (returnVal!=JFileChooser.APPROVE_OPTION ) return null;
		
		String fname = fc.getSelectedFile().getAbsolutePath();
		
		if (!fname.endsWith(extension))	fname = fname + extension;
		return fname;	
	}
	
	/**
	 * Opens a new connection for each sector and closes it in the finally block, so the link is
	 * released even when sendConfiguration throws.
	 */
	private void sendConfig(String descr, ConfFile cf, SectorWidth sw)throws Exception{
		// Runs in the upload worker; tryConnect shows dialogs, so it runs on the event thread.
		BSocket[] conn = new BSocket[1];
		// invokeAndWait blocks the worker until tryConnect finishes on the event thread. The
		// one-element array carries the result out, because a lambda can only capture effectively
		// final locals.
		SwingUtilities.invokeAndWait(() -> conn[0] = tryConnect());
		// A null means tryConnect has already shown its own message. Throwing sends control to the
		// worker's catch, which reports the failure through ProgressNotify.
		BSocket sock = conn[0]; if (sock==null) throw new Exception("Error conectando con Nexo E&P.");
		try{ sock.sendConfiguration(descr, cf, sw); }
		finally{ sock.Close(); }
	}
	
	/**
	 * Checks that a file is loaded, disables the frame, and sends each sector flagged in WSend
	 * from a background worker. Every menu handler in this class sets exactly one flag, so each
	 * upload sends one sector over one connection.
	 */
	private void uploadConfig(WhatToSend WSend){
		if (OpenedConfFile==null){
			MsgErr("Error: No se ha cargado un archivo de configuración.");
			return;
		}
		
		final MainFrame parent = this;
		
		// Also made non-focusable; ProgressNotify restores both settings when the worker ends.
		setEnabled(false); setFocusableWindowState(false); 
		// Raw SwingWorker whose doInBackground returns null; the outcome reaches the UI only
		// through ProgressNotify.
		class myWorker extends SwingWorker{
			
			@Override
			public Object doInBackground(){
				try{
					// Read on the worker thread. It is not reassigned while the frame is disabled,
					// because the open menu cannot be used then.
					ConfFile cf = OpenedConfFile;

					// Flags are checked in a fixed order. The first exception skips the remaining
					// sectors, and sectors already sent stay sent on the device.
					if (WSend.ProgGral)
						sendConfig("Enviando Programación General", cf, ConfFile.flashSectors.getProgGral());
					
					if (WSend.AgendaGeneral)
						sendConfig("Enviando Agenda General", cf, ConfFile.flashSectors.getAgendaGral());
					
					if (WSend.ConfigPreat)
						sendConfig("Enviando Config. Preat.", cf, ConfFile.flashSectors.getConfigPreat());
					
					if (WSend.AgendaIndividual)
						sendConfig("Enviando Agenda Individual", cf, ConfFile.flashSectors.getAgendaIndividual());
					
					if (WSend.PlacaES)
						sendConfig("Enviando Placa E/S", cf, ConfFile.flashSectors.getPlacaES());
					
					
					// The notification is queued to the event thread, because Swing components
					// must not be touched from the worker.
					SwingUtilities.invokeLater(() -> parent.ProgressNotify(true, "Upload", null));
					
				}catch (Exception e){
						SwingUtilities.invokeLater(() -> parent.ProgressNotify(false, "Upload", e));
					}
   				return null;
			}
			
		}
		
		myWorker worker = new myWorker();
		worker.execute();
		
		
		
		
	}
	/**
	 * Steps run in order: pick the file, confirm an overwrite, connect on the event thread, then
	 * fetch and write in the worker. Cancelling at any step returns before the frame is disabled.
	 * noAgendas is passed straight to getConfiguration.
	 */
	private void downloadConfig(boolean noAgendas){
		final String fileName = showSaveDialog();
		if (fileName==null) return;

		if (new File(fileName).exists()){
			boolean response = Util.ConfirmWarningDialog(
				"El archivo especificado ya existe, sobrescribir?", "Confirmar sobreescribir");
			if (!response) return;
		}
		
		// Connecting happens here on the event thread, before the worker starts, so any dialogs
		// tryConnect shows are modal to the still-enabled frame.
		final BSocket sock = tryConnect(); if (sock==null) return;
		
		final MainFrame parent = this;
		
		// Only enabled state is changed here, unlike uploadConfig; ProgressNotify re-enables the
		// frame when the worker ends.
		setEnabled(false);
		
		class myWorker extends SwingWorker{
			
			@Override
			public Object doInBackground(){
				try{
					ConfFile cf = sock.getConfiguration(false, noAgendas);
					// The link is closed before the file is written, so a slow or failing write
					// does not hold the connection open.
					sock.Close();
					cf.writeToFile(fileName);
					
					SwingUtilities.invokeLater(() -> parent.ProgressNotify(true, "Download", null));
					
				}catch (Exception e){
					sock.Close();
	
						SwingUtilities.invokeLater(() -> parent.ProgressNotify(false, "Download", e));
					}
   				return null;
			}
			
		}
		
		myWorker worker = new myWorker();
		worker.execute();


	}
	
	
	private void MsgErr(String s){
		JOptionPane.showMessageDialog(this, s, "Error",
		                              JOptionPane.ERROR_MESSAGE);		
	}
	
	void MsgInfo(String msg){
		JOptionPane.showMessageDialog(this, msg, "Información",
		                              JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Returns a ready BSocket, or null after showing an error. The port is parsed and
	 * range-checked even for USB: "abc" fails in Integer.valueOf and "70000" fails the 0–65535
	 * check. Only after the socket is built are the fields saved, with the password through
	 * PassCrypt.encrypt. Callers must close the returned socket.
	 */
	private BSocket tryConnect(){
		int port=0;
		try{
			port = Integer.valueOf(textPort.getText());
		}catch(Exception e){ MsgErr("Número de puerto no válido.");return null; }
		if (port<0 || port>65535) { MsgErr("Número de puerto no válido.");return null; }
		
		BSocket sock=null;
		try{
			CommInterface ciface = null;
			String pass = textPasswd.getText();
			// Matches the literal combo entry, so renaming the "USB" item in initComponents would
			// route every connection to CommEth.
			if (((String)comboConex.getSelectedItem()).equals("USB")){
				ciface = new CommUSB();
			}else{
				ciface = new CommEth(textHost.getText(), port);
			}
			sock = new BSocket(ciface, pass);
		}catch (Exception e){  MsgErr("Error: "+e.getMessage());  return null; }

		configProps.setProperty("hostName", textHost.getText());
		configProps.setProperty("hostPort", textPort.getText());
				
		configProps.setProperty("hostPasswd", PassCrypt.encrypt(textPasswd.getText()));
		configProps.setProperty("connType", (String)comboConex.getSelectedItem());
		saveProps();

		
		// A fresh monitor with a 0–100 range is attached to each socket, owned by this frame.
		sock.ProgressMonitor  = new CustomProgressMonitor(this, "" , "", 0, 100);
		
		return sock;
	}
	
	/**
	 * Returns the text after the last dot: "a.b.tkn" gives "tkn", "name." gives an empty string,
	 * and a name without a dot gives null.
	 */
	private String getFileExtension(String filename){
		if (filename.lastIndexOf('.') <0 ) return null;
		return  filename.substring(filename.lastIndexOf('.') +1, filename.length());
	}
	
	/**
	 * Opens a connection only to ask isTekna, then installs the matching flash sector layout in
	 * the static ConfFile fields and closes. Returns false after showing a message when connecting
	 * or the query fails. Every send, receive and open action calls this first, so each of them
	 * opens one extra connection before its own.
	 */
	private boolean updateCentralType(){
		BSocket sock=null;
		try{
			sock = tryConnect(); 
			if (sock==null) return false;
		}catch(Exception e){
			MsgErr("No se pudo conectar con Nexo E&P. Compruebe que el puerto e IP sean válidos.");
			sock.Close();
			return false;
		}
			
		try{
			
			ConfFile.esTekna = sock.isTekna();
			// flashSectors must match esTekna, because uploadConfig reads sector layouts from it
			// and the file dialogs read esTekna.
			if (ConfFile.esTekna) ConfFile.flashSectors = new TeknaFlashSectors();
			else 				ConfFile.flashSectors = new SeleniaFlashSectors();

			sock.Close();

		}catch(Exception e){
			MsgErr("Error: "+e.getMessage());
			sock.Close();
			return false;
		}
		return true;
	}
	
	private void rcvCompleteActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updateCentralType()) return;		
		// false asks for the agendas as well, so this is the complete download.
		downloadConfig(false);
	}
	
	private void sendProgGralActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updateCentralType()) return;
		WhatToSend ws = new WhatToSend();
		ws.ProgGral=true;
		uploadConfig(ws);		
	}
	
	private void sendAgendaIndivActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updateCentralType()) return;
		WhatToSend ws = new WhatToSend();
		ws.AgendaIndividual=true;
		uploadConfig(ws);		
	}
	
	private void sendESActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updateCentralType()) return;
		WhatToSend ws = new WhatToSend();
		ws.PlacaES=true;
		uploadConfig(ws);		
	}
	
	private void sendAgendaGralActionPerformed(java.awt.event.ActionEvent evt) {	
		if (!updateCentralType()) return;
		WhatToSend ws = new WhatToSend();
		ws.AgendaGeneral=true;
		uploadConfig(ws);		
	}
	
	
	/**
	 * Runs synchronously on the event thread, with no worker, so the window does not respond until
	 * resetCentral returns. Because exceptions are caught, Close is reached on both outcomes.
	 */
	private void resetCentralActionPerformed(java.awt.event.ActionEvent evt) {
		BSocket sock = tryConnect();
		if (sock==null) return;
		try{
			
			boolean res = sock.resetCentral();
			if (!res) MsgErr("No se pudo resetear, intente nuevamente");
			else MsgInfo("La central se está reiniciando.");
		}catch(Exception e){ MsgErr("Error durante conexión"); }
		sock.Close();
	}
	
	private void menuAboutActionPerformed(java.awt.event.ActionEvent evt) {
		Splash_2.showAboutBox();
	}
	
	private void menuAbrirActionPerformed(java.awt.event.ActionEvent evt) {
		// The device type is needed before the dialog, because the file filter and the sector
		// layout depend on it.
		if (!updateCentralType()) return;
		String fileName = showOpenDialog();
		if (fileName==null) return;
		
		ConfFile oldConfFile = OpenedConfFile;
		// A new ConfFile is filled in place; on a read error the previous one is restored, so a
		// failed open leaves the earlier file usable.
		OpenedConfFile = new ConfFile();
		
		try{ 
			OpenedConfFile.readFromFile(fileName);
			}
		catch (Exception e){
			MsgErr("Error abriendo archivo: "+fileName+" / "+e.getMessage());
			OpenedConfFile = oldConfFile;
			return;
		}
		lblFile.setText(fileName);
		// Send is enabled only after a successful read, which keeps uploadConfig from seeing a
		// null file through the menu.
		menuEnviar.setEnabled(true);

	}
	
	private void sendPreatActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updateCentralType()) return;
		WhatToSend ws = new WhatToSend();
		ws.ConfigPreat=true;
		uploadConfig(ws);		
	}
		
	/**
	 * USB hides the host, port and password rows, and Ethernet shows them. If the USB library is
	 * missing, an error is shown and the combo falls back to Ethernet, so the rows stay visible.
	 */
	private void comboConexActionPerformed(java.awt.event.ActionEvent evt) {
		String item = (String)comboConex.getSelectedItem();

		boolean enableOther = true;
		
		if (item.equals("USB")){
			if (!CommUSB.libraryFound()){
				MsgErr("<html><b>No se encontró la librería dinámica libusbJava</b>.\n"+
						"No será posible utilizar la comunicación USB.\n--- Consulte la página de soporte de este producto para más información:\n"+
						"http://vendor-support.example/soporte/nep");
				// Selecting index 1 fires this listener again with "Ethernet", which also takes
				// the visible branch.
				comboConex.setSelectedIndex(1);
				enableOther = true;
			}else enableOther = false;
			 
		}else enableOther = true;
		
		lblIP.setVisible(enableOther);
		textHost.setVisible(enableOther);
		lblPort.setVisible(enableOther);
		textPort.setVisible(enableOther);
		// The password row is hidden for USB too, but tryConnect still passes the field's text to
		// BSocket in that mode.
		lblPasswd.setVisible(enableOther);
		textPasswd.setVisible(enableOther);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPanel2 = new javax.swing.JPanel();
		lblFile = new javax.swing.JLabel();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		comboConex = new javax.swing.JComboBox<>();
		lblIP = new javax.swing.JLabel();
		textHost = new javax.swing.JTextField();
		lblPort = new javax.swing.JLabel();
		textPort = new javax.swing.JTextField();
		lblPasswd = new javax.swing.JLabel();
		textPasswd = new javax.swing.JPasswordField();
		jMenuBar1 = new javax.swing.JMenuBar();
		jMenu1 = new javax.swing.JMenu();
		menuAbrir = new javax.swing.JMenuItem();
		jSeparator2 = new javax.swing.JSeparator();
		resetCentral = new javax.swing.JMenuItem();
		jSeparator1 = new javax.swing.JSeparator();
		jMenuItem1 = new javax.swing.JMenuItem();
		jMenu2 = new javax.swing.JMenu();
		rcvComplete = new javax.swing.JMenuItem();
		menuEnviar = new javax.swing.JMenu();
		sendProgGral = new javax.swing.JMenuItem();
		sendPreat = new javax.swing.JMenuItem();
		sendAgendaGral = new javax.swing.JMenuItem();
		sendAgendaIndiv = new javax.swing.JMenuItem();
		sendES = new javax.swing.JMenuItem();
		menuUtilidades = new javax.swing.JMenu();
		setDate = new javax.swing.JMenuItem();
		jMenu4 = new javax.swing.JMenu();
		menuUpgrade = new javax.swing.JMenuItem();
		jSeparator3 = new javax.swing.JSeparator();
		menuAbout = new javax.swing.JMenuItem();

		// Closing the window ends the JVM, the same as the exit menu item.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Nexo E & P - Administrador de Programación");

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Archivo cargado"));

		lblFile.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
		lblFile.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		lblFile.setText("No se ha cargado ningún archivo");

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(lblFile, javax.swing.GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addComponent(lblFile)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Conexión Nexo E & P"));
		// Four rows of two columns: each label is added before its field, so the add order below
		// sets the grid pairing.
		jPanel1.setLayout(new java.awt.GridLayout(4, 2, 0, 4));

		jLabel1.setText("Tipo de Conexión");
		jPanel1.add(jLabel1);

		// Item order fixes the indices used by the constructor and comboConexActionPerformed: 0 is
		// USB and 1 is Ethernet.
		comboConex.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "USB", "Ethernet" }));
		comboConex.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				comboConexActionPerformed(evt);
			}
		});
		jPanel1.add(comboConex);

		lblIP.setText("Host / Dirección IP");
		jPanel1.add(lblIP);

		// Placeholder text; the constructor replaces it with the saved or default host.
		textHost.setText("jTextField1");
		textHost.setToolTipText("Dirección IP o nombre de host de Nexo E&P. Si está dentro de una red LAN puede utilizar el nombre 'nexo_ep'");
		jPanel1.add(textHost);

		lblPort.setText("Puerto");
		jPanel1.add(lblPort);

		textPort.setText("jTextField2");
		textPort.setToolTipText("Puerto de Nexo E&P. El puerto por defecto es 40999");
		jPanel1.add(textPort);

		lblPasswd.setText("Contraseña");
		jPanel1.add(lblPasswd);

		textPasswd.setText("jPasswordField1");
		textPasswd.setToolTipText("Contraseña para acceso a Buffer. Por defecto el valor es 1234");
		jPanel1.add(textPasswd);

		jMenu1.setText("Archivo");

		// Absolute resource paths; each icon must be on the classpath under /tellezo, or ImageIcon
		// receives a null URL.
		menuAbrir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/folder-open.png"))); // NOI18N
		menuAbrir.setText("Cargar archivo...");
		menuAbrir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				menuAbrirActionPerformed(evt);
			}
		});
		jMenu1.add(menuAbrir);
		jMenu1.add(jSeparator2);

		resetCentral.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/stock_test-mode.png"))); // NOI18N
		resetCentral.setText("Reinicializar Central");
		resetCentral.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetCentralActionPerformed(evt);
			}
		});
		jMenu1.add(resetCentral);
		jMenu1.add(jSeparator1);

		jMenuItem1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/application-exit.png"))); // NOI18N
		jMenuItem1.setText("Salir");
		jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItem1ActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItem1);

		jMenuBar1.add(jMenu1);

		jMenu2.setText("Recibir");

		rcvComplete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/go-down_1.png"))); // NOI18N
		rcvComplete.setText("Recibir Configuración Completa");
		rcvComplete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rcvCompleteActionPerformed(evt);
			}
		});
		jMenu2.add(rcvComplete);

		jMenuBar1.add(jMenu2);

		menuEnviar.setText("Enviar");

		sendProgGral.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/stock_connect-to-url.png"))); // NOI18N
		sendProgGral.setText("Enviar Config. General");
		sendProgGral.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendProgGralActionPerformed(evt);
			}
		});
		menuEnviar.add(sendProgGral);

		sendPreat.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/audio-volume-high.png"))); // NOI18N
		sendPreat.setText("Enviar Config. Preatendedores");
		sendPreat.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendPreatActionPerformed(evt);
			}
		});
		menuEnviar.add(sendPreat);

		sendAgendaGral.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/stock_mail-hide-selected.png"))); // NOI18N
		sendAgendaGral.setText("Enviar Agenda General");
		sendAgendaGral.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendAgendaGralActionPerformed(evt);
			}
		});
		menuEnviar.add(sendAgendaGral);

		sendAgendaIndiv.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/stock_contact.png"))); // NOI18N
		sendAgendaIndiv.setText("Enviar Agenda Individual");
		sendAgendaIndiv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendAgendaIndivActionPerformed(evt);
			}
		});
		menuEnviar.add(sendAgendaIndiv);

		sendES.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/system-run.png"))); // NOI18N
		sendES.setText("Enviar Config. Módulo E/S");
		sendES.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendESActionPerformed(evt);
			}
		});
		menuEnviar.add(sendES);

		jMenuBar1.add(menuEnviar);

		menuUtilidades.setText("Utilidades");

		setDate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/stock_form-time-field.png"))); // NOI18N
		setDate.setText("Establecer Fecha y Hora");
		setDate.setToolTipText("Establece la fecha y hora de la central según la feecha y hora actual de este equipo."); // NOI18N
		setDate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				FechaHoraActionPerformed(evt);
			}
		});
		menuUtilidades.add(setDate);

		jMenuBar1.add(menuUtilidades);

		jMenu4.setText("Ayuda");

		menuUpgrade.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/emblem-new.png"))); // NOI18N
		menuUpgrade.setText("Actualizar Software");
		menuUpgrade.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				menuUpgradeActionPerformed(evt);
			}
		});
		jMenu4.add(menuUpgrade);
		jMenu4.add(jSeparator3);

		menuAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tellezo/gtk-about.png"))); // NOI18N
		menuAbout.setText("Acerca de Nexo E&P Config");
		menuAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				menuAboutActionPerformed(evt);
			}
		});
		jMenu4.add(menuAbout);

		jMenuBar1.add(jMenu4);

		setJMenuBar(jMenuBar1);

		// Two stacked panels: the connection grid on top and the loaded-file label below, both
		// stretched to the frame width.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE)
					.addComponent(jPanel2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
				.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(13, 13, 13))
		);

		// Sizes the frame to the preferred sizes of the layout above.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Sends this computer's current local time from Calendar.getInstance and shows the string
	 * setDate returns. It runs on the event thread and closes the socket after either outcome.
	 */
	private void FechaHoraActionPerformed(java.awt.event.ActionEvent evt) {
		BSocket sock = tryConnect();
		if (sock==null) return;
		try{
			String s = sock.setDate(Calendar.getInstance());
			MsgInfo("La fecha y hora actual de este equipo ha sido establecida en la central telefónica\n"+s);
			}catch(Exception e){ MsgErr("Error durante conexión"); }
		sock.Close();
		
	}

	private void menuUpgradeActionPerformed(java.awt.event.ActionEvent evt) {
		// The dialog is parented to this frame and receives a new App instance.
		WebUpdateDialog dlg = new WebUpdateDialog(this, true, new App() );
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);

	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			// The frame is built and shown on the event thread, as Swing requires.
			public void run() {
				new MainFrame().setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox comboConex;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JMenu jMenu1;
	private javax.swing.JMenu jMenu2;
	private javax.swing.JMenu jMenu4;
	private javax.swing.JMenuBar jMenuBar1;
	private javax.swing.JMenuItem jMenuItem1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JLabel lblFile;
	private javax.swing.JLabel lblIP;
	private javax.swing.JLabel lblPasswd;
	private javax.swing.JLabel lblPort;
	private javax.swing.JMenuItem menuAbout;
	private javax.swing.JMenuItem menuAbrir;
	private javax.swing.JMenu menuEnviar;
	private javax.swing.JMenuItem menuUpgrade;
	private javax.swing.JMenu menuUtilidades;
	private javax.swing.JMenuItem rcvComplete;
	private javax.swing.JMenuItem resetCentral;
	private javax.swing.JMenuItem sendAgendaGral;
	private javax.swing.JMenuItem sendAgendaIndiv;
	private javax.swing.JMenuItem sendES;
	private javax.swing.JMenuItem sendPreat;
	private javax.swing.JMenuItem sendProgGral;
	private javax.swing.JMenuItem setDate;
	private javax.swing.JTextField textHost;
	private javax.swing.JPasswordField textPasswd;
	private javax.swing.JTextField textPort;
	// End of variables declaration//GEN-END:variables
}
