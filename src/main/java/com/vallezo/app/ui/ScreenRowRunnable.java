/*
 * Zero-argument action for four screen operations: confirming account deletion, joining a team
 * from a community card, submitting a new team, and joining from the team screen. Three
 * constructors fill the same five slots with different types, and invoke casts each slot back
 * according to kind.
 */
package com.vallezo.app.ui;

import android.content.Context;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.TeamSummary;

public final class ScreenRowRunnable implements U2.a_2 {
    public final int kind;
    public final Object session;
    public final Object app;
    public final Object context;
    public final Object summary;
    public final N.g0_2 state;
    /**
     * For kind 0, the scheduled state sits in summary and the logs state in state, which
     * onDeleteConfirmed receives last.
     */
    public ScreenRowRunnable(f3.A_2 session, N.g0_2 scheduledState, OnyxApp scheduledApp, Context code, N.g0_2 logsState) { this.kind = 0; this.session = session; this.summary = scheduledState; this.app = scheduledApp; this.context = code; this.state = logsState; }
    /**
     * Here the caller supplies kind. For kind 2, dialogContainer must be a U2.f_2 and alignment a
     * String, and offset is later cast to N.g0_2.
     */
    public ScreenRowRunnable(Object dialogContainer, Object alignment, N.g0_2 exerciseName, N.g0_2 sessionState, Object offset, int kind) { this.kind = kind; this.session = dialogContainer; this.app = alignment; this.summary = exerciseName; this.state = sessionState; this.context = offset; }
    public ScreenRowRunnable(f3.A_2 session, OnyxApp app, TeamSummary summary, Context format, N.d0_2 state) { this.kind = 1; this.session = session; this.app = app; this.summary = summary; this.context = format; this.state = state; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return AccountScreenKt$DeleteAccountRow$3.onDeleteConfirmed((f3.A_2) session, (N.g0_2) summary, (OnyxApp) app, (Context) context, state);
            case 1: return CommunityScreensKt$CommunityScreen$7$1$card$1.joinTeam((f3.A_2) session, (OnyxApp) app, (TeamSummary) summary, (Context) context, (N.d0_2) state);
            // state is passed without a cast, because submitTeam takes the field's declared N.g0_2
            // type.
            case 2: return CommunityScreensKt$CreateTeamDialog$1.submitTeam((U2.f_2) session, (String) app, (N.g0_2) summary, state, (N.g0_2) context);
            // This branch and kind 1 narrow state to N.d0_2; for kind 1 the third constructor's
            // parameter type guarantees it.
            default: return CommunityScreensKt$TeamScreen$5.joinTeam((f3.A_2) session, (OnyxApp) app, (N.g0_2) summary, (N.d0_2) state, (Context) context);
        }
    }
}
