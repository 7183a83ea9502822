/*
 * Writes a Properties file at MainFrame.configFileName holding host, port, connection type and a
 * password encrypted with PassCrypt. It then builds a MainFrame and reads its fields by reflection
 * to check that the stored settings, including the decrypted password, reach the widgets.
 */
package tellezo;

import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class MainFrameTest {

	/**
	 * Reads a field declared in MainFrame by name, with access checks turned off.
	 */
	private static Object field(MainFrame f, String name) throws Exception {
		Field fd = MainFrame.class.getDeclaredField(name);
		fd.setAccessible(true);
		return fd.get(f);
	}

	/** The window builds with its icons and shows the settings stored by a former connection. */
	@Test
	public void startShowsStoredSettings() throws Exception {
		Properties p = new Properties();
		p.setProperty("hostName", "127.0.0.1");
		p.setProperty("hostPort", "4242");
		p.setProperty("hostPasswd", PassCrypt.encrypt("clave"));
		p.setProperty("connType", "Ethernet");
		// Overwrites any existing settings file in the working directory.
		try (FileOutputStream out = new FileOutputStream(MainFrame.configFileName)) {
			p.store(out, "PAC");
		}
		MainFrame f = new MainFrame();
		try {
			assertEquals("Nexo E & P - Administrador de Programación", f.getTitle());
			assertEquals(5, f.getJMenuBar().getMenuCount());
			assertEquals("127.0.0.1", ((JTextField) field(f, "textHost")).getText());
			assertEquals("4242", ((JTextField) field(f, "textPort")).getText());
			assertEquals("clave", ((JTextField) field(f, "textPasswd")).getText());
			assertEquals("Ethernet", ((JComboBox) field(f, "comboConex")).getSelectedItem());
		} finally {
			// The finally disposes the window even when an assertion fails.
			f.dispose();
		}
	}
}
