/*
 * Holds three untyped references and an integer selector so a screen can run one of three actions
 * later with no arguments. invoke casts the stored objects to the types its target needs and
 * returns that target's result. The three fields change roles from one kind to the next, so the
 * constructor and kind must match the target, or the casts in invoke throw ClassCastException.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.AppUpdater;

// Zero-argument callback; kind selects which screen action runs.
public final class DeferredScreenAction implements U2.a_2 {

    public final int kind;
    public final Object service;
    public final Object callback;
    public final Object context;

    /**
     * The caller picks kind here: with 0, callback must be a String; with any value other than 0
     * or 1, context must be an AppUpdater.Release.
     */
    public DeferredScreenAction(Object service, Object callback, Object context, int kind) {
        this.kind = kind;
        this.service = service;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Fixes kind at 1, the Google sign-in branch, so the argument order cannot mismatch.
     */
    public DeferredScreenAction(OnyxApp service, android.content.Context context, U2.a_2 callback) {
        this.kind = 1;
        this.service = service;
        this.context = context;
        this.callback = callback;
   }

    @Override
    public Object invoke() {
        // Any kind other than 0 or 1 falls to the default branch and starts the update download.
        switch (kind) {
            default: {
                AppUpdater.Release release = (AppUpdater.Release) context;
                return UpdatePromptKt$UpdatePrompt$2.startDownload(
                        (f3.A_2) service,
                        (com.vallezo.app.OnyxApp) callback,
                        release);
            }
            case 1: {
                return ProfileScreensKt$AccountCard$2.startGoogleSignIn(
                        (com.vallezo.app.OnyxApp) service,
                        (android.content.Context) context,
                        (U2.a_2) callback);
            }
            case 0: {
                return ClubScreensKt$OfferSheet$1.onOfferText(
                        (z0.d0_2) service,
                        (java.lang.String) callback,
                        (android.content.Context) context);
            }
        }
    }
}
