/*
 * One-argument callback that unboxes a Boolean argument and passes it last to
 * ShareCardKt.handleShareResult. The call also receives the captured Uri, scope, both state
 * holders, Context and ShareInfo.
 */
package com.vallezo.app.ui.workout;

import android.content.Context;
import android.net.Uri;

public final class ShareCardUriCallback implements U2.c_2 {
    public final Context context;
    public final N.g0_2 onFinished;
    public final N.g0_2 onResult;
    public final f3.A_2 renderer;
    public final ShareInfo shareInfo;
    public final Uri uri;

    /**
     * Parameters, fields and the handleShareResult arguments each come in a different order, so
     * check names rather than positions when changing any of them.
     */
    public ShareCardUriCallback(f3.A_2 coroutineScope, N.g0_2 mutableState, Context context, ShareInfo shareInfo, N.g0_2 mutableState2, Uri uri) {
        this.uri = uri;
        this.renderer = coroutineScope;
        this.onResult = mutableState;
        this.context = context;
        this.shareInfo = shareInfo;
        this.onFinished = mutableState2;
    }

    @Override
    public final Object invoke(Object obj) {
        // A null or non-Boolean argument throws here.
        return ShareCardKt.handleShareResult(this.uri, this.renderer, this.onResult, this.context, this.shareInfo, this.onFinished, ((Boolean) obj).booleanValue());
    }
}
