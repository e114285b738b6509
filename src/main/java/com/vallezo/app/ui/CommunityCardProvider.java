/*
 * Binds a TeamSummary and an N.g0_2 state into a no-argument callback that calls selectTeam on one
 * of two CommunityScreen classes, chosen by kind.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.TeamSummary;

// One class for several lambdas; kind picks which body runs.
public final class CommunityCardProvider implements U2.a_2 {
    public final int kind;
    public final TeamSummary team;
    public final N.g0_2 state;
    public CommunityCardProvider(TeamSummary team, N.g0_2 state, int kind) { this.kind = kind; this.team = team; this.state = state; }
    @Override
    public final Object invoke() {
        // Both cases pass the same team and state; kind 0 uses
        // CommunityScreensKt$CommunityScreen$7 and any other value uses its nested card class.
        switch (this.kind) {
            case 0:
                Object selected;
                selected = CommunityScreensKt$CommunityScreen$7.selectTeam(this.team, this.state);
                return selected;
            default:
                Object cardSelected;
                cardSelected = CommunityScreensKt$CommunityScreen$7$1$card$1.selectTeam(this.team, this.state);
                return cardSelected;
        }
    }
}
