package UI;

import javax.swing.JOptionPane;

/**
 * Diálogos comunes.
 */
public class Util
{
    /** Pregunta sí/no con aviso; true si el usuario elige sí. */
    public static boolean ConfirmWarningDialog(String message, String title)
    {
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
