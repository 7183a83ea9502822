/*
 * Serves version.txt and progr.jar from a local HttpServer on a free port, with webupdate.base
 * pointing the dialog at it. The dialog checks the version in its constructor, so each test sets
 * version before building it. The tests assume the installed version is 136: "137" must be offered
 * as newer, and "136" must count as up to date.
 */
package webupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.App;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebUpdateDialogTest
{
    HttpServer server;
    String version;
    final byte[] jar = "jar nuevo".getBytes();

    @Before
    public void startServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x ->
        {
            // One handler answers every path: version.txt gets the current version text and any
            // other path gets the jar bytes.
            byte[] body = x.getRequestURI().getPath().endsWith("/version.txt") ? version.getBytes() : jar;
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // With the /upg prefix, the dialog requests /upg/version.txt and /upg/progr.jar.
        System.setProperty("webupdate.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/upg");
    }

    @After
    public void stopServer()
    {
        server.stop(0);
        // Clearing the property makes later dialogs fall back to the application's own base.
        System.clearProperty("webupdate.base");
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception
    {
        version = "137\n";
        WebUpdateDialog dlg = new WebUpdateDialog(null, false, new App());
        assertEquals("Hay una versión nueva: v1.37", dlg.lblStatus.getText());
        File dest = new File("progr.jar");
        // Deleting first means the assertion reads a fresh download, not a file left from an
        // earlier run.
        dest.delete();
        // doClick runs the listener on this thread, so download() has finished before the next
        // line.
        dlg.btnDownload.doClick();
        assertArrayEquals(jar, Files.readAllBytes(dest.toPath()));
        assertTrue(dlg.lblStatus.getText().endsWith(dest.getAbsolutePath()));
        dlg.dispose();
    }

    @Test
    public void sameVersionIsUpToDate()
    {
        // No trailing newline here, and the value equals the installed version, so it is not
        // newer.
        version = "136";
        WebUpdateDialog dlg = new WebUpdateDialog(null, false, new App());
        assertEquals("El programa está actualizado.", dlg.lblStatus.getText());
        assertFalse(dlg.btnDownload.isEnabled());
        dlg.dispose();
    }
}
