package UI;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Ventana de progreso de las transferencias con la central.
 */
public class CustomProgressMonitor extends ProgressMonitor
{
    public CustomProgressMonitor(Component parent, Object message, String note, int min, int max)
    {
        super(parent, message, note, min, max);
    }
}
