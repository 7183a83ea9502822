/*
 * Returns fixed inclusive sector ranges, each as a new SectorWidth. At 256-byte pages, getProgGral
 * covers sectors 0–13, which is bytes 0 to 3583.
 */
package bsocket;

public class SeleniaFlashSectors implements FlashSectors
{
    public SectorWidth getProgGral()
    {
        return new SectorWidth(0, 13);
    }

    public SectorWidth getAgendaGral ()
    {
        return new SectorWidth(16, 19);
    }

    public SectorWidth getAgendaIndividual ()
    {
        return new SectorWidth(20, 56);
    }

    public SectorWidth getConfigPreat ()
    {
        return new SectorWidth(58, 59);
    }

    public SectorWidth getPlacaES()
    {
        return new SectorWidth(60, 60);
    }
}
