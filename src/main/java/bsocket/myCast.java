package bsocket;

/**
 * Conversiones entre int y byte sin signo para el protocolo con la central.
 */
public class myCast
{
    /** Devuelve los 8 bits bajos como byte. */
    public static byte intToByte(int i)
    {
        return (byte)i;
    }

    /** Devuelve el byte como valor 0..255. */
    public static int byteToInt(byte b)
    {
        return b & 0xFF;
    }
}
