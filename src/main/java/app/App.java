package app;

import webupdate.AppUpdate;

/**
 * Version constants and update settings for the web updater.
 */
public class App implements AppUpdate
{
    public static final int MajorVersion = 1;
    public static final int MinorVersion = 36;

    public static final String NombreApp = "Nexo E&P Administrador de Programación";
      
    /**
     * Minor is padded to two digits, so minor 36 gives "v1.36" and minor 5 gives "v1.05".
     */
    public static String getVersionString()
    {
        String s = NombreApp;
        s += " v" + MajorVersion + ".";
        
        s += String.format("%1$02d", MinorVersion);

        return s;
    }
    
    @Override
    public int getIntVersion() { return MajorVersion*100 + MinorVersion; }

    /** Devuelve la versión numérica de la aplicación incluyendo a la versión mayor 
     * y la versión menor al mismo tiempo.
     * @param major Versión mayor.
     * @param minor Versión menor.
     * @return Versión numérica de la aplicación.
     */
    public int getIntVersion(int major, int minor) { return major*100 + minor; }
    
    @Override
    public String getWebUpgradeBase()
    {
        return "https://www.vendor.example/soporte/nep/upg/progr";
    }
}
