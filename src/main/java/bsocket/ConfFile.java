package bsocket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ConfFile
{
    public static final int signatureSizeTekna = 23;
    public static final int signatureSize824 = 21;
    
    public static final int totalSizeTekna = 50001;
    public static final int totalSize824 = 20001;
    
    /**
     * Must be set before construction; it picks the sizes and signature.
     */
    public static boolean esTekna = false;
    
    public static FlashSectors flashSectors;
    public int totalSize;
    
    /**
     * Static and shared, so the last constructed ConfFile sets it for all.
     */
    public static int signatureSize = signatureSize824;
    
    public static final String headerTekna = "Programador Tekna";
    public static final String header824 = "Programador 824";
    
    private String fileName = "";
    private String signature = "";
    private byte[] data = null;
    
    public ConfFile()
    {
        if (esTekna)
        {
            signatureSize = signatureSizeTekna;
            totalSize = totalSizeTekna;
            // "Programador Tekna" is 17 chars plus 6 gives 23, which is signatureSizeTekna.
            setSignature(headerTekna + "010300");
        }
        else
        {
            signatureSize = signatureSize824;
            totalSize = totalSize824;
            // "Programador 824" is 15 chars plus 6 gives 21, which is signatureSize824.
            setSignature(header824 + "010500");
        }
    }
    
    /**
     * Helper method para serializar el archivo.
     * @param _fileName Destino para guardar.
     * @throws Exception Si ocurre algún problema.
     */
    public void writeToFile(String _fileName) throws Exception
    {
        fileName = _fileName;
        FileOutputStream fos = new FileOutputStream(fileName);
        try
        {
            // The signature must have at least signatureSize bytes, or indexing throws.
            byte[] sig = new byte[signatureSize];
            int i;
            for (i=0; i<sig.length; i++)
                sig[i] = signature.getBytes()[i];
            
            fos.write(sig);
            
            for (i=0; i<data.length; i++)
                fos.write(data, i, 1);
        }
        finally
        {
            fos.close();
        }
    }
    
    /**
     * Helper method para leer un archivo de configuración.
     * @param _fileName Origen para leer.
     * @throws Exception Si ocurre algún problema.
     */
    public void readFromFile(String _fileName) throws Exception
    {
       fileName = _fileName;
       File file = new File(fileName);
       FileInputStream fis = new FileInputStream(file);
       try
       {
           // The data size is the file size minus the signature: a 20022-byte 824 file holds 20001
           // bytes.
           data = new byte[(int) (file.length() - signatureSize)];
           
           byte []sig = new byte[signatureSize];
           if (fis.read(sig) != sig.length)
               throw new Exception("No se puede leer archivo.");
           
           signature = "";
           int i;
           for (i=0; i<sig.length; i++)
               signature += (char)sig[i];
           
           for (i=0; i<data.length; i++)
               fis.read(data, i, 1);
       }
       finally
       {
           fis.close();
       }

    }

    /**
     * Devuelve los datos correspondientes al SectorWidth especificado.
     * @param sw SectorWidth deseado.
     * @return byte[] con los datos del SectorWidth.
     */
    public byte[] getData(SectorWidth sw)
    {
        // Offset is 256 times the start page; length covers end inclusive. Selenia
        // AgendaIndividual 20-56 gives offset 5120 and 9472 bytes.
        int startOffset = BSocket.CENTRAL_BYTES_PER_PAGE*(sw.getStartSector());
        int length = BSocket.CENTRAL_BYTES_PER_PAGE*(1+sw.getEndSector()-sw.getStartSector());
        
        byte ret[] = new byte[length];
        for (int i=0; i<length; i++)
            ret[i] = data[startOffset + i];
        return ret;
    }
    
    /**
     * Obtiene el tamaño en bytes de todos los datos de configuración.
     * @return Tamaño en bytes.
     */
    public int getDataLength()
    {
        return data.length;
    }
    
    /**
     * Obtiene la signature (cadena al principio del archivo para identificarlo) 
     * @return String con la signature
     */
    public String getSignature()
    {
        return signature;
    }
    
    /**
     * Establece los datos de configuración
     * @param d byte[] con los datos.
     */
    public void setData(byte[] d) { data = d; }
    
    /**
     * Establece la signature (cadena al principio del archivo para identificarlo)
     * @param s String con la signature.
     */
    public void setSignature(String s) { signature = s; }
}
