package bsocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Link to the central over a TCP socket.
 */
public class CommEth implements CommInterface
{
    protected Socket socket;
    
    protected InputStream is;
    protected OutputStream os;
    
    String host;
    int port;
    
    public static int defaultPort = 8722;
    
    public void Connect() throws Exception
    {
        socket = new Socket(host, port);

        is = socket.getInputStream();
        os = socket.getOutputStream();
    }

    public void Close()
    {
        try { socket.close(); } catch (Exception e) { }
    }

    /** Conexión a la central mediante un socket al host y puerto 40999.
    @param _host Host con IP o nombre.
    */
    public CommEth(String _host)
    {
        host = _host;
        // CommEth.defaultPort is not used here.
        port = BSocket.defaultPort;
    }

    /** Conexión a la central mediante un socket al host y puerto indicado.
    @param _host Host con IP o nombre.
    @param _port Puerto.
    */
    public CommEth(String _host, int _port)
    {
        host = _host;
        port = _port;
    }

    public int readBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        // A socket timeout of 0 means wait forever, so 0 is raised to 1 ms.
        if (timeout == 0) timeout = 1;
        socket.setSoTimeout(timeout);
        // May return fewer bytes than requested, or -1 at end of stream.
        return is.read(buf, offset, length);
    }

    public int writeBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        if (timeout == 0) timeout = 1;
        // The socket timeout bounds only reads; this write is not limited by it.
        socket.setSoTimeout(timeout);
        os.write(buf, offset, length);
        return length;
    }
    
    public String getDescription()
    {
        return "ETH";
    }
}
