/*
 * Composable content that renders one captured int through a member strip (kind 0), a count label
 * (kind 1) or a count badge (any other kind), forwarding the composer and change flag.
 */
package com.vallezo.app.ui;

public final class IntContentLambda implements U2.e_2 {
    public final int kind;
    public final int value;
    /**
     * value comes before kind in the constructor, the reverse of the field order.
     */
    public IntContentLambda(int value, int kind) { this.kind = kind; this.value = value; }
    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: return ClubScreensKt.recomposeMemberStrip(value, (N.n_2) composer, ((Integer) changed).intValue());
            case 1: return HealthScreensKt.countLabel(value, (N.n_2) composer, ((Integer) changed).intValue());
            default: return HealthScreensKt.countBadge(value, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
