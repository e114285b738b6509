/*
 * Zero-argument action on a ClubOffer and an N.g0_2 state that either opens the offer or marks it
 * revealed.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.ClubOffer;

public final class ClubOfferRunnable implements U2.a_2 {
    public final int kind;
    public final N.g0_2 state;
    public final ClubOffer offer;
    /**
     * The two constructors differ only in parameter order. Offer first gives kind 0 (openOffer);
     * state first gives kind 1 (markOfferRevealed). Swapping the arguments therefore changes the
     * action.
     */
    public ClubOfferRunnable(ClubOffer offer, N.g0_2 state) { this.kind = 0; this.offer = offer; this.state = state; }
    public ClubOfferRunnable(N.g0_2 state, ClubOffer offer) { this.kind = 1; this.state = state; this.offer = offer; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return ClubScreensKt$ClubScreen$3.openOffer(state, offer);
            default: return ClubScreensKt.markOfferRevealed(state, offer);
        }
    }
}
