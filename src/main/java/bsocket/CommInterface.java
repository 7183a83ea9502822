package bsocket;

/** Interfaz comunicación con la central. Se conecta, escribe y lee, y se cierra.
 */
public interface CommInterface
{
    /** Realiza conexion con central.
    Se lanza Exception si no puede conectar (o por timeout de respuesta). */
    void Connect() throws Exception;
    /**
     * Note the order: length comes before offset. Returns the count actually moved.
     */
    int readBytes(byte[] buf, int length, int offset, int timeout) throws Exception;
    int writeBytes(byte[] buf, int length, int offset, int timeout) throws Exception;
    void Close();
    String getDescription();
}
