/*
 * Zero-argument action for the club refresh request and the three community tabs, each given the
 * same N.g0_2 and N.d0_2 pair; kind 3 or higher selects the third tab.
 */
package com.vallezo.app.ui;

public final class ClubCommunityRunnable implements U2.a_2 {
    public final int kind;
    public final N.g0_2 state;
    public final N.d0_2 date;
    /**
     * The errorMessage argument is stored in date and passed as the second argument to every
     * handler.
     */
    public ClubCommunityRunnable(N.g0_2 state, N.d0_2 errorMessage, int kind) { this.kind = kind; this.state = state; this.date = errorMessage; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return ClubScreensKt.requestRefresh(state, date);
            case 1: return CommunityScreensKt.onFirstTabClick(state, date);
            case 2: return CommunityScreensKt.onSecondTabClick(state, date);
            default: return CommunityScreensKt.onThirdTabClick(state, date);
        }
    }
}
