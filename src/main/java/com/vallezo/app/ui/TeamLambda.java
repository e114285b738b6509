/*
 * Captures an item, a float size and two ints. On invoke it renders either a community team row,
 * with item as a TeamSummary, or a workout form header, with item as a String.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.TeamSummary;
import com.vallezo.app.ui.workout.WorkoutUiKt;

// One class for several lambdas; kind picks which body runs.
public final class TeamLambda implements U2.e_2 {
    public final int kind;
    public final Object item;
    public final float size;
    public final int changed;
    public final int defaults;
    /**
     * The type of item must follow kind: a TeamSummary for 0 and a String for any other value,
     * because the only check is the cast made at invoke.
     */
    public TeamLambda(Object item, float size, int changed, int defaults, int kind) { this.kind = kind; this.item = item; this.size = size; this.changed = changed; this.defaults = defaults; }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // In both cases p1 becomes an N.n_2 and p2 an Integer.
        switch (this.kind) {
            case 0:
                Object teamRow;
                teamRow = CommunityScreensKt.renderTeamRow((TeamSummary)this.item, this.size, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return teamRow;
            default:
                Object formHeader;
                formHeader = WorkoutUiKt.renderFormHeader((String)this.item, this.size, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return formHeader;
        }
    }
}
