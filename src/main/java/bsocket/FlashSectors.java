/*
 * Names the five configuration areas, each a sector range that a device model supplies.
 */
package bsocket;

public interface FlashSectors
{
    public SectorWidth getProgGral();
    public SectorWidth getAgendaGral ();
    public SectorWidth getAgendaIndividual ();
    public SectorWidth getConfigPreat ();
    public SectorWidth getPlacaES();
}
