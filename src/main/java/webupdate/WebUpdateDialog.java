/*
 * Builds the dialog and, still inside the constructor, fetches version.txt from the base URL
 * before pack, so creating the dialog waits on the network. The result only changes the status
 * label and whether the download button is enabled. The download button is the only path to
 * download(), which fetches progr.jar from the same base through open. Every failure, whether
 * network or parsing, is reported in the label and never thrown to the caller.
 */
package webupdate;

import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Busca en <base>/version.txt la versión más nueva (mayor*100 + menor) y, si es más nueva que la
 * instalada, permite descargar <base>/progr.jar a la carpeta de trabajo. La propiedad del sistema
 * webupdate.base reemplaza la base de la aplicación.
 */
public class WebUpdateDialog extends JDialog
{
    final String base;
    final JLabel lblStatus = new JLabel();
    final JButton btnDownload = new JButton("Descargar");

    public WebUpdateDialog(Frame parent, boolean modal, AppUpdate app)
    {
        super(parent, "Actualizar Software", modal);
        // The system property wins when it is set, and the tests set it to point at a local HTTP
        // server.
        base = System.getProperty("webupdate.base", app.getWebUpgradeBase());

        JButton btnClose = new JButton("Cerrar");
        btnClose.addActionListener(e -> dispose());
        btnDownload.addActionListener(e -> download());
        // Stays disabled unless the check below finds a strictly newer version, so a failed check
        // leaves no way to download.
        btnDownload.setEnabled(false);
        JPanel buttons = new JPanel();
        buttons.add(btnDownload);
        buttons.add(btnClose);

        // Three rows: installed version, status text and the button row, with a 4-pixel vertical
        // gap.
        getContentPane().setLayout(new GridLayout(3, 1, 0, 4));
        ((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(new JLabel("Versión instalada: " + versionText(app.getIntVersion())));
        add(lblStatus);
        add(buttons);

        try (InputStream in = open("version.txt"))
        {
            // The trim lets a body such as "137\n" parse as 137. A body that is not a number
            // throws NumberFormatException, which the catch below turns into an error message.
            int latest = Integer.parseInt(new String(in.readAllBytes(), "US-ASCII").trim());
            // The comparison is strict, so a published version equal to the installed one, for
            // example 136 against 136, counts as up to date.
            if (latest > app.getIntVersion())
            {
                lblStatus.setText("Hay una versión nueva: " + versionText(latest));
                btnDownload.setEnabled(true);
            }
            else
                lblStatus.setText("El programa está actualizado.");
        }
        catch (Exception e)
        {
            // Any exception leaves the download button disabled, because it is only enabled after
            // a successful parse.
            lblStatus.setText("Error consultando actualizaciones: " + e);
        }
        // Packing after the label text is set sizes the dialog to the final message.
        pack();
    }

    static String versionText(int v)
    {
        // For example, 137 gives "v1.37" and 105 gives "v1.05", because %02d zero-pads the minor
        // part.
        return String.format("v%d.%02d", v / 100, v % 100);
    }

    InputStream open(String name) throws Exception
    {
        // A slash is inserted between base and name, so a base ".../upg" yields
        // ".../upg/version.txt". Each connect and read is bounded by the 5-second timeouts below.
        URLConnection c = new URL(base + "/" + name).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        return c.getInputStream();
    }

    void download()
    {
        // The relative name resolves against the process's working directory.
        File dest = new File("progr.jar");
        try (InputStream in = open("progr.jar"))
        {
            // REPLACE_EXISTING lets a second download overwrite progr.jar; without it Files.copy
            // throws FileAlreadyExistsException when the file exists.
            Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            lblStatus.setText("Descargado en " + dest.getAbsolutePath());
        }
        catch (Exception e)
        {
            lblStatus.setText("Error descargando: " + e);
        }
        // Packs again so the dialog widens to fit the longer path or error text.
        pack();
    }
}
