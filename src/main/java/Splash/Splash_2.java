package Splash;

import app.App;

import javax.swing.JOptionPane;

/**
 * Ventana "Acerca de" con el nombre y la versión del programa.
 */
public class Splash_2
{
    public static void showAboutBox()
    {
        JOptionPane.showMessageDialog(null, App.getVersionString(), "Acerca de",
            JOptionPane.INFORMATION_MESSAGE);
    }
}
