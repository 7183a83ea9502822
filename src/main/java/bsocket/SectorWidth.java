package bsocket;

/**
 * Intervalo de sectores. Define un ámbito para la transferencia de datos 
 * con la central basado en dos valores de inicio-fin.
 */
public class SectorWidth
{
    /**
     * Both bounds are inclusive and counted in 256-byte central pages.
     */
    private int start, end;
    public SectorWidth(int s, int e)
    {
        start = s;
        end = e;
    }
    
    public int getStartSector() { return start; }
    public int getEndSector() { return end; }
}
