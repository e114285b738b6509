/*
 * Composable row content for lists of offers, feed items, teams and app status. It captures one
 * item, a companion value and an int. Kind decides the casts: callback is a U2.a_2 for kinds 0 to
 * 2, a Z.q_2 for the team header and a String for the status row, so item, callback and kind must
 * be supplied as a matching set.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.ClubOffer;
import com.vallezo.app.data.account.FeedItem;
import com.vallezo.app.data.account.TeamSummary;

public final class ItemContentLambda implements U2.e_2 {
    public final int kind;
    public final int index;
    public final Object item;
    public final Object callback;
    /**
     * Parameters come as index then kind, the reverse of the field order; index is forwarded as
     * the third argument in every branch.
     */
    public ItemContentLambda(int index, int kind, Object item, Object callback) { this.kind = kind; this.item = item; this.callback = callback; this.index = index; }
    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: return ClubScreensKt.recomposeOfferCard((ClubOffer) item, (U2.a_2) callback, index, (N.n_2) composer, ((Integer) changed).intValue());
            case 1: return CommunityScreensKt.feedItemRow((FeedItem) item, (U2.a_2) callback, index, (N.n_2) composer, ((Integer) changed).intValue());
            case 2: return CommunityScreensKt.teamSummaryRow((TeamSummary) item, (U2.a_2) callback, index, (N.n_2) composer, ((Integer) changed).intValue());
            case 3: return CommunityScreensKt.teamSummaryHeader((TeamSummary) item, (Z.q_2) callback, index, (N.n_2) composer, ((Integer) changed).intValue());
            default: return HealthScreensKt.appStatusRow((OnyxApp) item, (String) callback, index, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
