/*
 * Carries the byte stream to and from the device over USB bulk transfers, splitting each read and
 * write into packets of at most 64 bytes. The open device handle is static, so all instances share
 * it, and openUSB first closes and resets any device opened before. Connect must run before any
 * read or write, since only openUSB sets dev.
 */
package bsocket;

import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

public class CommUSB implements CommInterface
{
    static final short idVendor = 0x3142;
    static final short idProduct = 0x0105;
    static final int MaxPacketSize = 64;
    static final int IN_EP = 0x88;
    static final int OUT_EP = 0x0b;
    
    static final int readTimeout = 2000;
    static final int writeTimeout = 2000;
    static Device lastDevice = null;
    
    static Device dev;
    
    /**
     * Errors while releasing the old device are ignored. Only a USBException from open is turned
     * into a message for the user. The method returns 0 whenever it does not throw.
     */
    public int openUSB() throws Exception
    {
        if (lastDevice != null)
        {
            try { lastDevice.close(); lastDevice.reset(); }
            catch (Exception e) { }
        }
        dev = USB.getDevice(idVendor, idProduct);
            
        try
        {
            dev.open(1, 0, -1);
        }
        catch (USBException e)
        {
            throw new Exception("No se encontró el Nexo E&P a través de uno de los puertos USB.\nAsegúrese que está conectado y energizado e intente nuevamente.");
        }
        lastDevice = dev;
        // Descarta lo que haya pendiente de lectura
        try 
        {
            byte buf[] = new byte[MaxPacketSize];
            // Drains stale input with a 1 ms timeout until a read returns 0 bytes. A timeout
            // exception also ends the loop through the empty catch below.
            while (readSinglePacket(buf, MaxPacketSize, 0, 1) != 0)
                ;
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    /** Realiza conexion con central.
    Se lanza Exception si no puede conectar (o por timeout de respuesta). */
    public void Connect() throws Exception
    {
        openUSB();
    }
    
    public void closeUSB()
    {
        try
        {
            // The steps run in this order inside one try. If close throws, lastDevice stays set,
            // so the next openUSB attempts the close and reset again.
            dev.close();
            lastDevice = null;
            dev.reset();
        }
        catch (Exception e) { }
    }

    public void Close()
    {
        closeUSB();
    }
            
    /**
     * A zero length returns 0 without touching the device. Only the rxed bytes actually received
     * are copied into buf at offset.
     */
    public int readSinglePacket(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        if (length == 0)
            return 0;
        byte []b = new byte[length];
        int rxed = dev.readBulk(IN_EP, b, length, timeout, false);
        
        for (int i=0; i<rxed; i++)
            buf[i+offset] = b[i];
        
        return rxed;
    }
                
    /**
     * Splits the request into full packets and a remainder; for example, length 130 reads 64, 64
     * and then 2 bytes. A timeout of 0 is raised to 1.
     */
    public int readBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        int rxed = 0;
        
        byte []b = new byte[length];
        if (timeout == 0) timeout = 1;
        
        int p;
        
        try
        {
            for (p=0; p<length / MaxPacketSize; p++)
                rxed += readSinglePacket(b, MaxPacketSize, MaxPacketSize*p, timeout);
            
            if (length % MaxPacketSize != 0) // resto
                rxed += readSinglePacket(b, length % MaxPacketSize, MaxPacketSize*p, timeout);
        }
        catch (USBTimeoutException e)
        {
            // A timeout stops reading and keeps the bytes so far; other USB errors propagate.
        }

        for (int i=0; i<rxed; i++)
            buf[i+offset] = b[i];
        
        return rxed;
    }
    
    /**
     * Copies the slice into a fresh array because writeBulk takes no offset.
     */
    public int writeSinglePacket(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        byte []b = new byte[length];
        for (int i=0; i<length; i++)
            b[i] = buf[i+offset];
        return dev.writeBulk(OUT_EP, b, length, timeout, false);
    }

    public int writeBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        int txed;

        int p;
        // For example, length 512 is sent as 8 packets of 64 with no remainder. The return value
        // is the sum of the counts reported by writeBulk.
        for (txed=0, p=0; p<length / MaxPacketSize; p++)
           txed += writeSinglePacket(buf, MaxPacketSize, offset + MaxPacketSize*p, timeout);
        
        if (length % MaxPacketSize != 0) // resto
           txed += writeSinglePacket(buf, length % MaxPacketSize, offset + MaxPacketSize*p, timeout);
           
        return txed;
    }

    public String getDescription()
    {
        return "USB";
    }
    
    /**
     * Catches Error as well as Exception, so a failure to load the native library yields false
     * instead of propagating.
     */
    public static boolean libraryFound()
    {
        try
        {
            LibusbJava.usb_find_busses();
            return true;
        }
        catch (Error e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
