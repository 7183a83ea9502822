package webupdate;

/**
 * Lo que el actualizador necesita saber de la aplicación.
 */
public interface AppUpdate
{
    /** Versión instalada como mayor*100 + menor. */
    int getIntVersion();

    /** URL base donde están version.txt y progr.jar. */
    String getWebUpgradeBase();
}
