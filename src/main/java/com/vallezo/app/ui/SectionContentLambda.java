/*
 * Defers one of six list and team render calls, using three captured objects and one int. Invoke
 * casts its first argument to N.n_2, unboxes the second to int, then casts first, second and third
 * according to variant before forwarding them with arg1. Variant 5 comes from the list
 * constructor, and any variant outside 0 to 4 also takes that flow-chip path.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.TeamSummary;

import java.util.List;

public final class SectionContentLambda implements U2.e_2 {
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;

    public SectionContentLambda(Object first, Object second, Object third, int arg1, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.arg1 = arg1;
    }

    public final int arg1;

    /**
     * Stores the list in third and the string in first, the slots that renderFlowChips reads in
     * the default branch.
     */
    public SectionContentLambda(List third, String first, U2.c_2 second, int arg1) {
        this.variant = 5;
        this.third = third;
        this.first = first;
        this.second = second;
        this.arg1 = arg1;
    }

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (this.variant) {
            case 0:
                return HealthScreensKt.restartTrendMetricCard((OnyxApp) this.first, (TrendMetric) this.second, (List) this.third, this.arg1, composer, intValue);
            case 1:
                return CommunityScreensKt.restartTeamCard((OnyxApp) this.first, (TeamSummary) this.second, (U2.a_2) this.third, this.arg1, composer, intValue);
            case 2:
                // Cases 1, 3 and 4 all take a TeamSummary but in different slots: second for case
                // 1, first for cases 3 and 4.
                return CommunityScreensKt.restartSection((String) this.first, (U2.a_2) this.second, (U2.f_2) this.third, this.arg1, composer, intValue);
            case 3:
                return CommunityScreensKt.restartTeamActions((TeamSummary) this.first, (U2.a_2) this.second, (U2.a_2) this.third, this.arg1, composer, intValue);
            case 4:
                return CommunityScreensKt.restartTeamRow((TeamSummary) this.first, (String) this.second, (U2.a_2) this.third, this.arg1, composer, intValue);
            default:
                return ProfileScreensKt.renderFlowChips((List) this.third, (String) this.first, (U2.c_2) this.second, this.arg1, composer, intValue);
        }
    }
}
