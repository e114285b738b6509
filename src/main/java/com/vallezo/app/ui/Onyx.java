/*
 * Holds a fixed colour palette as a singleton. Each long is computed once during class
 * initialisation by passing a constant to g0.M_2.d, and each getter only returns the stored
 * result, so repeated reads are cheap and always agree with each other.
 */
package com.vallezo.app.ui;

public final class Onyx {
    public static final int $stable = 0;
    /**
     * The private constructor leaves this instance as the only one, so callers read the colours
     * through Onyx.INSTANCE.
     */
    public static final Onyx INSTANCE = new Onyx();
    /**
     * These values are final and set only here, so changing a constant changes what every caller
     * of the matching getter receives.
     */
    private static final long Black = g0.M_2.d(4278913803L);
    private static final long Card = g0.M_2.d(4279505939L);
    private static final long Card2 = g0.M_2.d(4279966232L);
    private static final long Line = g0.M_2.d(4280953126L);
    private static final long Orange = g0.M_2.d(4293071899L);
    private static final long OrangeDim = g0.M_2.d(4280027145L);
    private static final long Purple = g0.M_2.d(4289960703L);
    private static final long Green = g0.M_2.d(4283750048L);
    private static final long Blue = g0.M_2.d(4285057000L);
    private static final long Red = g0.M_2.d(4293216333L);
    private static final long Mute = g0.M_2.d(4288255631L);
    private static final long Text = g0.M_2.d(4294440691L);

    private Onyx() {
    }

    public final long getBlack_0d7_KjU() {
        return Black;
    }

    public final long getBlue_0d7_KjU() {
        return Blue;
    }

    public final long getCard_0d7_KjU() {
        return Card;
    }

    public final long getCard2_0d7_KjU() {
        return Card2;
    }

    public final long getGreen_0d7_KjU() {
        return Green;
    }

    public final long getLine_0d7_KjU() {
        return Line;
    }

    public final long getMute_0d7_KjU() {
        return Mute;
    }

    public final long getOrange_0d7_KjU() {
        return Orange;
    }

    public final long getOrangeDim_0d7_KjU() {
        return OrangeDim;
    }

    public final long getPurple_0d7_KjU() {
        return Purple;
    }

    public final long getRed_0d7_KjU() {
        return Red;
    }

    public final long getText_0d7_KjU() {
        return Text;
    }
}
