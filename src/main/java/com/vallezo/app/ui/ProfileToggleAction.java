/*
 * Keeps the photo Uri with the profile screen's handler, context and two states, then passes them
 * along with a boolean result to the photo-picked handler.
 */
package com.vallezo.app.ui;

// One-argument callback that hands the image Uri and the boolean result to the profile screen.
public final class ProfileToggleAction implements U2.c_2 {

    public ProfileToggleAction(f3.A_2 handler, android.content.Context context, N.g0_2 state, N.g0_2 secondState, android.net.Uri uri) {
        this.uri = uri;
        this.handler = handler;
        this.context = context;
        this.state = state;
        this.secondState = secondState;
   }

    public final f3.A_2 handler;
    public final N.g0_2 state;
    public final android.net.Uri uri;
    public final android.content.Context context;
    public final N.g0_2 secondState;

    @Override
    public Object invoke(Object value) {
        // value must be a non-null Boolean; it is unboxed and passed last, after the Uri captured
        // at construction.
        return ProfileScreensKt.onPhotoPicked(
                uri, handler, context, state, secondState,
                ((Boolean) value).booleanValue());
    }
}
