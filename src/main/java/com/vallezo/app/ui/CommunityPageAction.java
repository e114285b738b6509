/*
 * Holds a seed, two ints and an enabled flag, and recomposes a community statistic from them on
 * each invoke.
 */
package com.vallezo.app.ui;

// Composable content lambda for a community screen item.
public final class CommunityPageAction implements U2.e_2 {

    public final long seed;
    public final int first;
    public final int second;
    public final boolean enabled;

    public CommunityPageAction(long seed, int first, int second, boolean enabled) {
        this.enabled = enabled;
        this.seed = seed;
        this.first = first;
        this.second = second;
   }

    @Override
    public Object invoke(Object composer, Object changed) {
        // enabled goes first, ahead of seed, first and second, unlike the constructor order.
        return CommunityScreensKt.recomposeCommunityStat(enabled, seed, first, second,
                (N.n_2) composer, ((Integer) changed).intValue());
    }
}
