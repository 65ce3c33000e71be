/*
 * Holds one enum of eight short tag codes.
 */
package net.brabevel.oitalk.apt;

public class Event
{
    public enum _TAG
    {
        adv,
        wc,
        apti,
        spp,
        pswo,
        pswa,
        aptnto,
        vdv
    }
}
