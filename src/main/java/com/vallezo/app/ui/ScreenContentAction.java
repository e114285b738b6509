/*
 * Carries everything the club offer sheet or the team screen's confirm dialog needs and forwards
 * it when invoked. Each constructor fixes the kind, so payload always holds the type that kind's
 * branch casts it to. The same handler, two states, app, callback and context go to both targets;
 * only the argument order differs between them.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.ClubOffer;

// Zero-argument callback for the club offer sheet and the team screen; kind selects the action.
public final class ScreenContentAction implements U2.a_2 {

    public final int kind;
    public final Object payload;       // ClubOffer for kind 0, String otherwise
    public final U2.a_2 callback;
    public final f3.A_2 handler;
    public final N.g0_2 state;
    public final N.g0_2 secondState;
    public final OnyxApp app;
    public final android.content.Context context;

    /**
     * Sets kind 1, which invoke sends to the default branch, the team screen's confirm dialog,
     * with payload as a String.
     */
    public ScreenContentAction(f3.A_2 handler, N.g0_2 state, String payload, com.vallezo.app.OnyxApp app, N.g0_2 secondState, U2.a_2 callback, android.content.Context context) {
        this.kind = 1;
        this.handler = handler;
        this.state = state;
        this.payload = payload;
        this.app = app;
        this.secondState = secondState;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Sets kind 0, which sends a ClubOffer payload to the offer sheet. The callback and
     * secondState arguments come in the reverse order from the other constructor.
     */
    public ScreenContentAction(f3.A_2 handler, N.g0_2 state, com.vallezo.app.OnyxApp app, ClubOffer payload, U2.a_2 callback, N.g0_2 secondState, android.content.Context context) {
        this.kind = 0;
        this.handler = handler;
        this.state = state;
        this.app = app;
        this.payload = payload;
        this.callback = callback;
        this.secondState = secondState;
        this.context = context;
   }

    @Override
    public Object invoke() {
        // Both targets take the captured values in the order their own constructor received them,
        // so callers keep one ordering per kind.
        switch (kind) {
            default: return CommunityScreensKt$TeamScreen$7$2.confirmDialogAction(
                    handler, state, (java.lang.String) payload, app, secondState,
                    callback, context);
            case 0: return ClubScreensKt$OfferSheet$1.onOfferChosen(
                    handler, state, app, (ClubOffer) payload,
                    callback, secondState, context);
        }
    }
}
