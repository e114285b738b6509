/*
 * Zero-argument action that either saves the account profile or runs the join step of the
 * join-team dialog, depending on which constructor built it. The fields are reused across the two
 * forms, so their names fit only one of them. In kind 0, summary, onSelect and scaffoldState hold
 * two N.g0_2 values and an N.b1_2.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.TeamSummary;

public final class TeamActionRunnable implements U2.a_2 {
    public final int kind;
    public final N.g0_2 accountState;
    public final android.content.Context context;
    public final OnyxApp app;
    public final Object summary;
    public final N.g0_2 teamState;
    public final N.g0_2 navState;
    public final Object onSelect;
    public final Object scaffoldState;
    /**
     * Parameters map to fields out of name order: teamState goes into navState and loadingState
     * into teamState. saveProfile receives them in that stored order, so reordering either side
     * changes which state each argument reaches.
     */
    public TeamActionRunnable(android.content.Context context, OnyxApp app, N.g0_2 accountState, N.g0_2 teamState, N.g0_2 loadingState, N.g0_2 loadingBool, N.g0_2 tabInt, N.b1_2 messageState) { this.kind = 0; this.context = context; this.app = app; this.accountState = accountState; this.navState = teamState; this.teamState = loadingState; this.summary = loadingBool; this.onSelect = tabInt; this.scaffoldState = messageState; }
    /**
     * This form stores scope in scaffoldState and a TeamSummary in summary, which the default
     * branch casts back.
     */
    public TeamActionRunnable(TeamSummary summary, U2.c_2 onSelect, f3.A_2 scope, N.g0_2 accountState, N.g0_2 navState, OnyxApp app, android.content.Context context, N.g0_2 teamState) { this.kind = 1; this.summary = summary; this.onSelect = onSelect; this.scaffoldState = scope; this.accountState = accountState; this.navState = navState; this.app = app; this.context = context; this.teamState = teamState; }
    @Override
    public Object invoke() {
        switch (kind) {
            // These casts match only the first constructor's types.
            case 0: return AccountScreenKt$AccountScreen$3$6.saveProfile(context, app, accountState, navState, teamState, (N.g0_2) summary, (N.g0_2) onSelect, (N.b1_2) scaffoldState);
            default: return CommunityScreensKt$JoinTeamDialog$2.onJoinClick((TeamSummary) summary, (U2.c_2) onSelect, (f3.A_2) scaffoldState, accountState, navState, app, context, teamState);
        }
    }
}
