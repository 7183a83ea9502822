package bsocket;

import UI.CustomProgressMonitor;

import java.util.Calendar;

/**
 * Byte protocol with the central over a CommInterface: one-byte commands, one-byte OK/RETRY
 * replies, two-byte progress frames and little-endian integers.
 */
public class BSocket
{
    public boolean useProgressDialog;
    public CustomProgressMonitor ProgressMonitor;
    CommInterface commIFace;
    public final static int defaultPort = 40999;
    
    /**
     * Replies are compared after narrowing to byte, so the signed byte value of these codes is
     * what matters.
     */
    static byte TKC_CMD_WAKEUP = myCast.intToByte(0xAB);
    static byte TKC_CMD_RECV_CONFIG = myCast.intToByte(0x09);
    static byte TKC_CMD_SEND_CONFIG = myCast.intToByte(0x12);
    static byte TKC_CMD_ISTEKNA = myCast.intToByte(0x13);
    static byte TKC_CMD_RESETCENTRAL = myCast.intToByte(0x14);
    static byte TKC_CMD_SETDATE = myCast.intToByte(0x15);
    static byte TKC_CMD_OK = myCast.intToByte(0xFA);
    static byte TKC_CMD_ERR = myCast.intToByte(0xFB);
    static byte TKC_CMD_PROGRESS = myCast.intToByte(0xFC);
    static byte TKC_CMD_RETRY = myCast.intToByte(0xFD);

    /**
     * The password field is always sent as exactly this many bytes.
     */
    public static int MAX_PASSWD_LEN = 20;
    /**
     * A central page is 256 bytes; SectorWidth bounds and progress frames count in these pages.
     */
    public static int CENTRAL_BYTES_PER_PAGE = 256;
    public static int BYTES_PER_PAGE = 2048;
    /**
     * Bulk data moves in 512-byte chunks, each released by an OK.
     */
    static int RX_PARTITION_SIZE = 512;
    
    /**
     * Milliseconds, passed to every CommInterface read and write.
     */
    final static int writeTimeout = 2000;
    final static int readTimeout = 2000;
    
    /** Realiza la conexión con la central y se autentica con la contraseña.
      * Se lanza Exception si no puede conectar o autenticar. */
    private void Connect(String passwd) throws Exception
    {
        // Checked before connecting, because the password must fit the fixed 20-byte field.
        if (passwd.length() > MAX_PASSWD_LEN)
            throw new Exception("La contraseña no puede tener más de " + MAX_PASSWD_LEN + " caracteres.");

        commIFace.Connect();

        useProgressDialog = true;
        
        // The wake-up must be acknowledged before the password is sent.
        writeByte(TKC_CMD_WAKEUP);

        System.out.println("ACAA");
        waitForOK();
        System.out.println("ACAA2");
        // Unused trailing bytes stay zero, so a shorter password goes out zero-padded to 20 bytes.
        byte []bytePass = new byte[MAX_PASSWD_LEN];
                        
        int i;
        // Each char is cut to its low 8 bits.
        for (i=0; i<passwd.length(); i++)
            bytePass[i] = (byte)passwd.charAt(i);
        if (i<passwd.length())
            bytePass[i] = 0;

        writeBytes(bytePass);
        try
        {
            waitForOK();
        }
        catch (Exception e)
        {
            // Any read failure or non-OK reply at this point is reported as a wrong password.
            throw new Exception("Error durante autenticación. Asegúrese que la contraseña es correcta.");
        }
    }

    /** Connecta a la central mediante un CommInterface.
    @param ciface Interfaz de comunicación.
    @param passwd Contraseña.
    */
    public BSocket(CommInterface ciface, String passwd) throws Exception
    {
        // The link is closed if the handshake fails, so the port or socket is not left open.
        commIFace = ciface;
        try
        {
            Connect(passwd);
        }
        catch (Exception e)
        {
            commIFace.Close();
            throw e;
        }
    }

    public void Close()
    {
        // Errors on close are swallowed so Close can run on a half-open link.
        try {
            commIFace.Close();
        } catch (Exception e) {}
    }
    
    /** Connecta a la central mediante un CommInterface.
    @param ciface Interfaz de comunicación.
    @param host No se utiliza.
    @param passwd Contraseña.
    */
    public BSocket(CommInterface ciface, String host, String passwd) throws Exception
    {
        // host is ignored; the CommInterface already carries the address.
        commIFace = ciface;
        try
        {
            Connect(passwd);
        }
        catch (Exception e)
        {
            commIFace.Close();
            throw e;
        }
    }
            
    private void writeByte(byte b) throws Exception
    {
        byte[] ba = new byte[1];
        ba[0] = b;
        commIFace.writeBytes(ba, 1, 0, writeTimeout);
    }

    private void writeBytes(byte[] b) throws Exception
    {
        commIFace.writeBytes(b, b.length, 0, writeTimeout);
    }

    private int writeBytes(byte[] b, int offset, int length) throws Exception
    {
        return commIFace.writeBytes(b, length, offset, writeTimeout);
    }

    private byte readByte() throws Exception
    {
        byte buf[] = new byte[1];
        commIFace.readBytes(buf, 1, 0, readTimeout);
        return buf[0];
    }

    /**
     * May return fewer bytes than requested; callers compare the count.
     */
    private int readBytes(byte[] dest, int offset, int length) throws Exception
    {
        return commIFace.readBytes(dest, length, offset, readTimeout);
    }

    protected void sendOK() throws Exception
    {
        writeByte(TKC_CMD_OK);
    }

    protected byte[] subByteArray(byte[] data, int offset, int length)
    {
        byte []ret = new byte[length];
        for (int i = 0; i < length; i++)
            ret[i] = data[offset + i];
            
        return ret;
    }

    protected int recvInt16() throws Exception
    {
        byte []b = new byte[2];
        if (readBytes(b, 0, 2) != b.length)
            throw new Exception("Error recibiendo.");
            
        // Little-endian: bytes 0x34, 0x12 give 0x1234.
        int ret = myCast.byteToInt(b[0]);
        ret += 256 * myCast.byteToInt(b[1]);
        
        return ret;
    }

    protected void sendInt32(int i) throws Exception
    {
        // Little-endian, low byte first.
        byte[] b = new byte[4];
        b[0] = myCast.intToByte(i & 0xFF);
        b[1] = myCast.intToByte((i >> 8) & 0xFF);
        b[2] = myCast.intToByte((i >> 16) & 0xFF);
        b[3] = myCast.intToByte((i >> 24) & 0xFF);
        writeBytes(b);
    }

    protected void sendInt16(int i) throws Exception
    {
        byte[] b = new byte[2];
        // Only the low 16 bits are sent: 0x1234 goes out as 0x34, 0x12.
        b[0] = myCast.intToByte(i & 0xFF); i >>= 8;
        b[1] = myCast.intToByte(i & 0xFF);
        writeBytes(b);
    }

    /** Espera el OK (TKC_CMD_OK).
     * @return 0 si ok, TKC_CMD_RETRY si retry.
     * @throws Exception Si no es ni Ok ni retry.
     */
    protected int waitForOK() throws Exception
    {
        // RETRY is returned as the byte constant widened to int, so callers must compare against
        // TKC_CMD_RETRY, not 0xFD.
        byte ch;
        try
        {
            ch = readByte();
        }
        catch (Exception e)
        {
            throw new Exception("Error esperando OK");
        }
        
        
        if (ch == TKC_CMD_OK)
            return 0;
        
        else
        
        if (ch == TKC_CMD_RETRY)
            return TKC_CMD_RETRY;
        
        else
            throw new Exception("Ok no válido: "  +  myCast.byteToInt(ch));
    }

    /**
     * Indica si la central es Tekna.
     * @return True si es Tekna.
     * @throws Exception Si falla.
     */
    public boolean isTekna() throws Exception
    {
        writeByte(TKC_CMD_ISTEKNA);
        
        // The answer comes as a progress frame: 1 means Tekna, 0 means not, 5 means an internal
        // link error.
        int p = waitProgress();
        if (p == 1)
            return true;
        
        else if (p == 0)
            return false;
        
        else if (p == 5)
       	    throw new Exception("Error de conexión interna Nexo E&P - Central.\nAsegúrese que su central es UP4.");
        else
       	    throw new Exception("Error: central desconocida " + p);
    }

    /**
     * Resetea la central (reinicia).
     * @return True si ok.
     * @throws Exception Si falla.
     */
    public boolean resetCentral() throws Exception
    {
        writeByte(TKC_CMD_RESETCENTRAL);
        waitForOK();
        return true;
    }

    /** Configura la fecha y devuelve un string con el resultado.
     * @param date Calendario con la fecha
     * @return String con la fecha enviada.
     * @throws Exception Si falla.
     */
    public String setDate(Calendar date) throws Exception
    {
        writeByte(TKC_CMD_SETDATE);
        waitForOK();
        
        // Seven bytes: day, weekday (Calendar, Sunday = 1), month, year, hour 0-23, minute,
        // second.
        byte buf[] = new byte[7];
        buf[0] = myCast.intToByte(date.get(Calendar.DAY_OF_MONTH));
                        
        buf[1] = myCast.intToByte(date.get(Calendar.DAY_OF_WEEK));
        System.out.println("DOW: " + buf[1]);
        // Calendar.MONTH is zero-based; the central gets 1-12.
        buf[2] = myCast.intToByte(date.get(Calendar.MONTH)+1);   
        // The year goes out as an offset from 2000.
        buf[3] = myCast.intToByte((date.get(Calendar.YEAR)-2000));
        buf[4] = myCast.intToByte(date.get(Calendar.HOUR_OF_DAY));
        buf[5] = myCast.intToByte(date.get(Calendar.MINUTE));
        buf[6] = myCast.intToByte(date.get(Calendar.SECOND));
        writeBytes(buf);
        
        waitForOK();
        
        // Fields are not zero-padded, so minute 5 shows as "5".
        return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH)+1) + "/" + date.get(Calendar.YEAR) + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND);
    }

    /**
     * Recibe configuración serializada desde la central y actualiza el progreso.
     * @param isTekna No se utiliza.
     * @param noAgendas No se utiliza.
     * @return ConfFile con configuración descargada.
     * @throws Exception Si falla.
     */
    public ConfFile getConfiguration(boolean isTekna, boolean noAgendas) throws Exception
    {
        ProgressMonitor.setNote("Recibiendo configuración...");
        int progress = 0;
        // The size follows ConfFile.esTekna, which must be set before this call.
        ConfFile cf = new ConfFile();

        try
        {

        ProgressMonitor.setMinimum(0);
        // For 824: 20001 + 39 + 10 = 20050.
        ProgressMonitor.setMaximum(cf.totalSize + cf.totalSize/RX_PARTITION_SIZE + 10);
        ProgressMonitor.setProgress(progress++);
        Thread.sleep(10L);

        ProgressMonitor.setProgress(progress++);
        writeByte(TKC_CMD_RECV_CONFIG);
        waitForOK();
        
        ProgressMonitor.setProgress(progress++);
        System.out.println("Got ok");
        int filesize = cf.totalSize;
        
        // The size field is 16 bits; 50001 still fits.
        sendInt16(filesize);
        waitForOK();

        ProgressMonitor.setProgress(progress++);
        int i, r;
        // One progress frame per 256-byte page: 79 for 20001 bytes, 196 for 50001.
        for (i=0; i<(filesize+CENTRAL_BYTES_PER_PAGE-1)/CENTRAL_BYTES_PER_PAGE; i++)
        {
            int p = waitProgress();
            progress += CENTRAL_BYTES_PER_PAGE;
            ProgressMonitor.setProgress(progress);
            System.out.println("Progress " + p + "/" + i);
        }
        // This OK starts the data phase.
        sendOK();

        byte []filedata = new byte[filesize];
        // Each 512-byte chunk is requested with an OK; 20001 bytes give 39 chunks and a 33-byte
        // remainder.
        for (i=0; i<filesize/RX_PARTITION_SIZE; i++)
        {
             sendOK();
             ProgressMonitor.setProgress(progress++);
             System.out.println("Iter " + i);
             r = readBytes(filedata, RX_PARTITION_SIZE*i, RX_PARTITION_SIZE);
             if (r != RX_PARTITION_SIZE)
                 throw new Exception("Error leyendo de red: " + r);
        }

        int resto = filesize % RX_PARTITION_SIZE;
        if (resto != 0)
        {
             System.out.println("Resto!");
             sendOK();
             ProgressMonitor.setProgress(progress++);
             r = readBytes(filedata, RX_PARTITION_SIZE*i, resto);
             if (r != resto)
                 throw new Exception("Error leyendo de red.");
        }

        System.out.println("OK Final");
        
        // The final OK acknowledges the whole transfer.
        sendOK();
        
        System.out.println("Set data");
        cf.setData(filedata);
    }
    finally
    {
        // The monitor closes on success and on failure alike.
        ProgressMonitor.close();
    }
    return cf;
    }

    /**
     * Two-byte frame: TKC_CMD_PROGRESS marker, then a value 0-255; any other marker throws.
     */
    private int waitProgress() throws Exception
    {
        byte[] buf = new byte[2];
        try
        {
            if (readBytes(buf, 0, buf.length) != 2)
                throw new Exception("Wrong length");
        }
        catch (Exception e)
        {
            throw new Exception("Error esperando Progress");
        }
            
        if (buf[0] != TKC_CMD_PROGRESS)
            throw new Exception("Progr no válido: " + myCast.byteToInt(buf[0]));
            
        return myCast.byteToInt(buf[1]);
    }        

    /**
     * Envía un ConfFile o parte de él a la central.
     * @param descr Descripción breve que ser pasa al CustomProgressMonitor e indica el proceso de envío.
     * @param cf ConfFile con la data.
     * @param SWidth Parte del ConfFile a enviar.
     * @throws Exception Si falla.
     */
    public void sendConfiguration(String descr, ConfFile cf, SectorWidth SWidth) throws Exception
    {
        // The length is 256 times the page count, so it is always a multiple of 256; the 14
        // ProgGral pages give 3584 bytes.
        byte []filedata = cf.getData(SWidth);
        int filesize = filedata.length;
        int numPagCentral = 0;

        ProgressMonitor.setNote(descr);

        int progress = 0;
        try
        {

        ProgressMonitor.setMinimum(0);
        ProgressMonitor.setMaximum(filesize + filesize/RX_PARTITION_SIZE + 10);
        ProgressMonitor.setProgress(progress++);
        
        Thread.sleep(10L);
        ProgressMonitor.setProgress(progress++);
        // Empieza transferencia PC -> Central
        // 1) mando TKC_CMD_SEND_CONFIG
        writeByte(TKC_CMD_SEND_CONFIG);  // Mando comando de bajar configuracion
        // 2) leo ok
        waitForOK();
        ProgressMonitor.setProgress(progress++);
        // 3) mando sector inicial
        sendInt16(SWidth.getStartSector());
        waitForOK();

        // 4) Mando tamaño de datos
        sendInt16(filesize);
        // No OK is awaited after the size; the chunk loop waits for it.
        ProgressMonitor.setProgress(progress++);

        boolean isRetry = false;
        // Mando archivo.
        int i;
        // Each chunk waits for OK first. 3584 bytes give seven chunks; a single 256-byte page
        // gives none and goes as the remainder.
        for (i=0; i<filesize/RX_PARTITION_SIZE; i++)
        {
            if (!isRetry)
            if ((waitForOK()) == TKC_CMD_RETRY)
            {
                // With the loop's i++ this steps back one chunk (or stays on the first), and isRetry
                // skips the next OK wait so that chunk is resent at once.
                i -= (i > 0) ? 2 : 1;
                isRetry = true;
                System.out.println("RETRRRYY");
                continue;
            }
            System.out.println("Ok " + i);
            
            ProgressMonitor.setProgress(progress++);
            int r = writeBytes(filedata, RX_PARTITION_SIZE*i, RX_PARTITION_SIZE);
            System.out.println("Wrote: " + i + " " + r);
            isRetry = false;
        }
        int resto = filesize % RX_PARTITION_SIZE;
        if (resto != 0)
        {
            // RETRY here asks for the last full chunk again.
            while (waitForOK() == TKC_CMD_RETRY && i > 0)
                writeBytes(filedata, RX_PARTITION_SIZE*(i-1), RX_PARTITION_SIZE);
                
            ProgressMonitor.setProgress(progress++);
            writeBytes(filedata,  RX_PARTITION_SIZE*i, resto);
        }
        
        // RETRY here asks for the last piece again: the remainder, or else the last full chunk.
        int last = (resto != 0) ? resto : RX_PARTITION_SIZE;
        while (waitForOK() == TKC_CMD_RETRY)
            writeBytes(filedata, filesize - last, last);
        // Then one progress frame per 256-byte page.
        numPagCentral = (filesize+CENTRAL_BYTES_PER_PAGE-1)/CENTRAL_BYTES_PER_PAGE;
        for (i=0; i<numPagCentral; i++)
        {
            int p = waitProgress();
            System.out.println("Progress: " + i + "/" + p);
            progress += CENTRAL_BYTES_PER_PAGE;
            ProgressMonitor.setProgress(progress);
        }
    }
    finally
    {
        ProgressMonitor.close();
    }
    }
}
