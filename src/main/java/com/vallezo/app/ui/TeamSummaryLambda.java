/*
 * Captures a TeamSummary and an int, so that a later two-argument call renders the team card for
 * kind 0, or its label for any other kind, through CommunityScreensKt.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.TeamSummary;

// One class for several lambdas; kind picks which body runs.
public final class TeamSummaryLambda implements U2.e_2 {
    public final int kind;
    public final TeamSummary team;
    public final int changed;
    /**
     * Unlike its sibling lambdas it keeps no defaults value; each renderer gets only team, changed
     * and the two invoke arguments.
     */
    public TeamSummaryLambda(TeamSummary team, int changed, int kind) { this.kind = kind; this.team = team; this.changed = changed; }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        switch (this.kind) {
            case 0:
                Object teamCard;
                teamCard = CommunityScreensKt.renderTeamCard(this.team, this.changed, (N.n_2)p1, (Integer)p2);
                return teamCard;
            default:
                Object teamCardLabel;
                teamCardLabel = CommunityScreensKt.renderTeamCardLabel(this.team, this.changed, (N.n_2)p1, (Integer)p2);
                return teamCardLabel;
        }
    }
}
