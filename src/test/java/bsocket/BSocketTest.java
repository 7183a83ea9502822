/*
 * Runs the central's jobs end to end. Each test starts a CentralStub on a loopback socket with a
 * free port, served by a daemon thread, and connects BSocket to it through CommEth with password
 * "1234". updateCentralType stores the central's kind in the static ConfFile.esTekna and
 * flashSectors, and the tests call it after startCentral and before any transfer, so those
 * transfers see the sectors of the central just started. The USB tests need no server: one runs
 * CommUSB with no device, the other replaces the static CommUSB.dev with a fake.
 */
package bsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import UI.CustomProgressMonitor;

import central.CentralStub;

import ch.ntb.usb.Device;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs that talk to the central, through BSocket over CommEth to the central's stand-in, joined
 * as MainFrame.tryConnect and updateCentralType join them.
 */
public class BSocketTest
{
    /**
     * The central currently listening. startCentral replaces it and stopCentral closes it after
     * every test.
     */
    ServerSocket server;

    void startCentral(boolean tekna) throws Exception
    {
        // Closing the previous socket lets one test switch central type. CentralStub.serve leaves
        // its loop once its socket is closed.
        if (server != null)
            server.close();
        // Port 0 lets the system choose a free port, which connect reads back through
        // getLocalPort.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The local copy pins this thread to this socket, even when a later startCentral replaces
        // the field.
        ServerSocket s = server;
        Thread t = new Thread(() -> new CentralStub("1234", tekna).serve(s));
        // A daemon thread blocked in accept does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopCentral() throws Exception
    {
        if (server != null)
            server.close();
    }

    BSocket connect(String passwd) throws Exception
    {
        BSocket sock = new BSocket(new CommEth("127.0.0.1", server.getLocalPort()), passwd);
        sock.ProgressMonitor = new CustomProgressMonitor(null, "", "", 0, 100);
        return sock;
    }

    void updateCentralType() throws Exception
    {
        BSocket sock = connect("1234");
        // These are static fields, so the value set here is what every later ConfFile and transfer
        // in the same test sees.
        ConfFile.esTekna = sock.isTekna();
        ConfFile.flashSectors = ConfFile.esTekna ? new TeknaFlashSectors() : new SeleniaFlashSectors();
        sock.Close();
    }

    ConfFile download() throws Exception
    {
        BSocket sock = connect("1234");
        ConfFile cf = sock.getConfiguration(false, false);
        sock.Close();
        return cf;
    }

    @Test
    public void centralTypeIsAskedBothWays() throws Exception
    {
        startCentral(false);
        updateCentralType();
        assertFalse(ConfFile.esTekna);
        startCentral(true);
        updateCentralType();
        assertTrue(ConfFile.esTekna);
    }

    @Test
    public void downloadIsWrittenAsSignatureAndData() throws Exception
    {
        startCentral(true);
        updateCentralType();
        File f = File.createTempFile("conf", ".tkn");
        download().writeToFile(f.getPath());
        // The written file is the Tekna signature followed by the full Tekna data, with nothing
        // else.
        assertEquals(ConfFile.signatureSizeTekna + ConfFile.totalSizeTekna, f.length());

        ConfFile read = new ConfFile();
        read.readFromFile(f.getPath());
        assertEquals("Programador Tekna010300", read.getSignature());
        assertEquals(ConfFile.totalSizeTekna, read.getDataLength());
        f.delete();
    }

    @Test
    public void eachSentRangeLandsInPlaceAndNothingElse() throws Exception
    {
        File f = File.createTempFile("conf", ".cfg");
        for (boolean tekna : new boolean[] { false, true })
        {
            startCentral(tekna);
            updateCentralType();
            ConfFile file = new ConfFile();
            byte[] data = new byte[file.totalSize];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte)(i % 251 + 1);
            file.setData(data);

            // Accumulates only the ranges sent so far and keeps zeros elsewhere, matching a
            // central whose memory starts zeroed. A write outside its range then breaks the
            // comparison.
            byte[] expected = new byte[file.totalSize];
            FlashSectors fs = ConfFile.flashSectors;
            for (SectorWidth sw : new SectorWidth[] { fs.getProgGral(), fs.getAgendaGral(),
                fs.getConfigPreat(), fs.getAgendaIndividual(), fs.getPlacaES() })
            {
                BSocket sock = connect("1234");
                sock.sendConfiguration("Enviando", file, sw);
                sock.Close();
                // Sectors are 256 bytes, so sectors 2 through 3 cover bytes 512 up to, but not
                // including, 1024.
                int from = 256 * sw.getStartSector(), to = 256 * (sw.getEndSector() + 1);
                System.arraycopy(data, from, expected, from, to - from);
                download().writeToFile(f.getPath());
                byte[] got = Files.readAllBytes(f.toPath());
                // Drops the signatureSize header and compares only the data.
                assertArrayEquals(expected, Arrays.copyOfRange(got, ConfFile.signatureSize, got.length));
            }
        }
        f.delete();
    }

    @Test
    public void resetDropsTheLinkAndTheCentralComesBack() throws Exception
    {
        startCentral(false);
        // After RESETCENTRAL, CentralStub's talk returns and closes that connection. The
        // updateCentralType that follows shows the central accepts a new connection.
        assertTrue(connect("1234").resetCentral());
        updateCentralType();
    }

    @Test
    public void setDateSendsTheDateThatIsShown() throws Exception
    {
        startCentral(false);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stub's thread prints the date it decoded to System.out, so the test captures that
        // output. The finally restores the original stream even if setDate throws.
        System.setOut(new PrintStream(printed, true));
        String shown;
        try
        {
            BSocket sock = connect("1234");
            shown = sock.setDate(new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7, 9));
            sock.Close();
        }
        finally
        {
            System.setOut(out);
        }
        // March is month index 2 for Calendar, but the text shows 3. Fields are not zero-padded:
        // 14:7:9, not 14:07:09.
        assertEquals("5/3/2026 14:7:9", shown);
        // The text setDate returns must equal what the central printed from the bytes it received.
        assertTrue(printed.toString().contains("SETDATE: " + shown));
    }

    @Test
    public void badPasswordsAreRefusedWithTheirMessage() throws Exception
    {
        startCentral(false);
        // The central answers ERR after comparing the 20-byte password field.
        assertConnectFails(new CommEth("127.0.0.1", server.getLocalPort()), "4321",
            "Error durante autenticación. Asegúrese que la contraseña es correcta.");
        // 21 characters, one more than the 20 allowed.
        assertConnectFails(new CommEth("127.0.0.1", server.getLocalPort()), "123456789012345678901",
            "La contraseña no puede tener más de 20 caracteres.");
    }

    @Test
    public void usbWithNoDeviceSaysNotFound() throws Exception
    {
        assertConnectFails(new CommUSB(), "1234", "No se encontró el Nexo E&P a través de uno de los puertos USB.\n"
            + "Asegúrese que está conectado y energizado e intente nuevamente.");
    }

    @Test
    public void usbReadKeepsThePacketsThatCameBeforeATimeout() throws Exception
    {
        // The fake's first readBulk fills the buffer with 7 and reports the full length. Every
        // later call throws a timeout.
        CommUSB.dev = new Device((short)0, (short)0)
        {
            boolean sent;

            @Override
            public int readBulk(int ep, byte[] b, int length, int timeout, boolean reopen) throws USBException
            {
                if (sent)
                    throw new USBTimeoutException("timeout");
                sent = true;
                Arrays.fill(b, (byte)7);
                return length;
            }
        };
        byte[] buf = new byte[200];
        // The test expects the one packet of 64 bytes to land at offset 10, covering bytes 10 to
        // 73, and a count of 64 to be returned instead of an error for the timeout.
        assertEquals(64, new CommUSB().readBytes(buf, 150, 10, 100));
        byte[] expected = new byte[200];
        Arrays.fill(expected, 10, 74, (byte)7);
        assertArrayEquals(expected, buf);
    }

    /**
     * The BSocket constructor is what connects and authenticates, so the failure must come from
     * it. fail throws an AssertionError, which is not an Exception, so the catch does not swallow
     * it.
     */
    static void assertConnectFails(CommInterface ciface, String passwd, String message)
    {
        try
        {
            new BSocket(ciface, passwd);
            fail("conectó");
        }
        catch (Exception e)
        {
            assertEquals(message, e.getMessage());
        }
    }
}
