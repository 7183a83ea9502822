/*
 * The first two ranges match SeleniaFlashSectors, while the later areas reach sector 192.
 * getAgendaIndividual spans 147 sectors, which is 37632 bytes at 256 bytes per page.
 */
package bsocket;

public class TeknaFlashSectors implements FlashSectors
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
        return new SectorWidth(20, 166);
    }

    public SectorWidth getConfigPreat ()
    {
        return new SectorWidth(168, 191);
    }

    public SectorWidth getPlacaES()
    {
        return new SectorWidth(192, 192);
    }
}
