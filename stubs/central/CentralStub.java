/*
 * Sustituto de la central telefónica (un equipo que aquí no se tiene): habla el protocolo de bytes
 * de bsocket.BSocket en 127.0.0.1 y guarda la memoria de configuración de la central, en cero al
 * iniciar. Atiende una conexión tras otra hasta que se lo detiene.
 *
 * Uso: java stubs/central/CentralStub.java [puerto (40999)] [contraseña (1234)] [824|tekna (824)]
 */
package central;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CentralStub
{
    static final int OK = 0xFA, ERR = 0xFB, PROGRESS = 0xFC;
    static final int WAKEUP = 0xAB, RECV_CONFIG = 0x09, SEND_CONFIG = 0x12, ISTEKNA = 0x13;
    static final int RESETCENTRAL = 0x14, SETDATE = 0x15;
    static final int PASSWD_LEN = 20, PAGE = 256, CHUNK = 512;

    final byte[] password;
    final boolean tekna;
    // 20001 bytes en una 824, 50001 en una Tekna.
    final byte[] memory;

    public CentralStub(String password, boolean tekna)
    {
        this.password = Arrays.copyOf(password.getBytes(StandardCharsets.ISO_8859_1), PASSWD_LEN);
        this.tekna = tekna;
        memory = new byte[tekna ? 50001 : 20001];
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 40999;
        String password = args.length > 1 ? args[1] : "1234";
        boolean tekna = args.length > 2 && args[2].equalsIgnoreCase("tekna");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Central " + (tekna ? "Tekna" : "824") + " escuchando en 127.0.0.1:" + port);
        new CentralStub(password, tekna).serve(server);
    }

    /** Atiende conexiones hasta que se cierra el ServerSocket. */
    public void serve(ServerSocket server)
    {
        while (!server.isClosed())
        {
            try (Socket s = server.accept())
            {
                talk(new DataInputStream(s.getInputStream()), s.getOutputStream());
            }
            catch (IOException e)
            {
                if (!server.isClosed())
                    System.out.println("Conexión terminada: " + e);
            }
        }
    }

    void talk(DataInputStream in, OutputStream out) throws IOException
    {
        if (in.read() != WAKEUP)
            return;
        out.write(OK);
        byte[] pass = new byte[PASSWD_LEN];
        in.readFully(pass);
        if (!Arrays.equals(pass, password))
        {
            System.out.println("Contraseña incorrecta");
            out.write(ERR);
            return;
        }
        out.write(OK);

        int cmd;
        while ((cmd = in.read()) != -1)
        {
            if (cmd == ISTEKNA)
            {
                System.out.println("ISTEKNA");
                out.write(new byte[] { (byte)PROGRESS, (byte)(tekna ? 1 : 0) });
            }
            else if (cmd == RESETCENTRAL)
            {
                System.out.println("RESETCENTRAL: reiniciando");
                out.write(OK);
                return;
            }
            else if (cmd == SETDATE)
            {
                out.write(OK);
                byte[] d = new byte[7];
                in.readFully(d);
                System.out.println("SETDATE: " + d[0] + "/" + d[2] + "/" + (2000 + d[3]) + " " + d[4] + ":" + d[5] + ":" + d[6]);
                out.write(OK);
            }
            else if (cmd == RECV_CONFIG)
                sendMemory(in, out);
            else if (cmd == SEND_CONFIG)
                receiveMemory(in, out);
            else
            {
                System.out.println("Comando desconocido: " + cmd);
                out.write(ERR);
            }
        }
    }

    /** RECV_CONFIG: la central entrega su memoria al PC. */
    void sendMemory(DataInputStream in, OutputStream out) throws IOException
    {
        out.write(OK);
        int size = readInt16(in);
        System.out.println("RECV_CONFIG: " + size + " bytes");
        byte[] data = Arrays.copyOf(memory, size);
        out.write(OK);
        progress(out, size);
        expectOK(in);
        for (int off = 0; off < size; off += CHUNK)
        {
            expectOK(in);
            out.write(data, off, Math.min(CHUNK, size - off));
        }
        expectOK(in);
    }

    /** SEND_CONFIG: el PC escribe un rango de páginas en la memoria de la central. */
    void receiveMemory(DataInputStream in, OutputStream out) throws IOException
    {
        out.write(OK);
        int start = readInt16(in);
        out.write(OK);
        int size = readInt16(in);
        System.out.println("SEND_CONFIG: " + size + " bytes desde la página " + start);
        byte[] data = new byte[size];
        for (int off = 0; off < size; off += CHUNK)
        {
            out.write(OK);
            in.readFully(data, off, Math.min(CHUNK, size - off));
        }
        out.write(OK);
        System.arraycopy(data, 0, memory, PAGE * start, size);
        progress(out, size);
    }

    /** Una trama de progreso por cada página de 256 bytes. */
    static void progress(OutputStream out, int size) throws IOException
    {
        for (int i = 0; i < (size + PAGE - 1) / PAGE; i++)
            out.write(new byte[] { (byte)PROGRESS, (byte)i });
    }

    static int readInt16(DataInputStream in) throws IOException
    {
        int lo = in.readUnsignedByte();
        return lo + 256 * in.readUnsignedByte();
    }

    static void expectOK(DataInputStream in) throws IOException
    {
        int b = in.read();
        if (b != OK)
            throw new IOException("se esperaba OK y llegó " + b);
    }
}
