/*
 * Composable content that draws either a club partner logo or a chevron icon, each with a captured
 * long, a float alpha, width and height.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.ClubOffer;

public final class ClubIconContentLambda implements U2.e_2 {
    public final int kind;
    public final long seed;
    public final Object offer;
    public final float alpha;
    public final int width;
    public final int height;
    /**
     * The overloads differ in argument order. Starting with a long gives the chevron (kind 1) and
     * stores the Z.q_2 in offer; starting with a ClubOffer gives the logo (kind 0).
     */
    public ClubIconContentLambda(long seed, float alpha, Z.q_2 modifier, int width, int height) { this.kind = 1; this.seed = seed; this.alpha = alpha; this.offer = modifier; this.width = width; this.height = height; }
    public ClubIconContentLambda(ClubOffer offer, float alpha, long seed, int width, int height) { this.kind = 0; this.offer = offer; this.alpha = alpha; this.seed = seed; this.width = width; this.height = height; }
    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: return ClubScreensKt.recomposePartnerLogo((ClubOffer) offer, alpha, seed, width, height, (N.n_2) composer, ((Integer) changed).intValue());
            // For the chevron, seed is passed before alpha, the reverse of the logo call.
            default: return OnyxIconsKt.recomposeChevronRight(seed, alpha, (Z.q_2) offer, width, height, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
