/*
 * Stores a list, title, index, count, team and changed value, so that a later two-argument call
 * draws the team list for kind 0 or the team section for any other kind, both from
 * CommunityScreensKt. The two renderers take the same seven stored values in the same order, so
 * only the method called differs.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.TeamSummary;

import java.util.List;

// One class for several lambdas; kind picks which body runs.
public final class CommunityListLambda implements U2.e_2 {
    public final int kind;
    public final List items;
    public final String title;
    public final int index;
    public final int count;
    public final TeamSummary team;
    public final int changed;
    /**
     * The list reference is stored as given, so any change made to that list after construction is
     * seen when the lambda runs.
     */
    public CommunityListLambda(List items, String title, int index, int count, TeamSummary team, int changed, int kind) { this.kind = kind; this.items = items; this.title = title; this.index = index; this.count = count; this.team = team; this.changed = changed; }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        switch (this.kind) {
            case 0:
                Object teamList;
                teamList = CommunityScreensKt.renderTeamList(this.items, this.title, this.index, this.count, this.team, this.changed, (N.n_2)p1, (Integer)p2);
                return teamList;
            default:
                Object teamSection;
                teamSection = CommunityScreensKt.renderTeamSection(this.items, this.title, this.index, this.count, this.team, this.changed, (N.n_2)p1, (Integer)p2);
                return teamSection;
        }
    }
}
