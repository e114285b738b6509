/*
 * One-argument callbacks over a captured target: kind 0 looks up a team id in an ArrayList at an
 * Integer index, and any other kind passes a String and a U2.c_2 to
 * AccountScreenKt.submitDigitsOnly.
 */
package com.vallezo.app.ui;

import java.util.ArrayList;

// One class for several lambdas; kind picks which body runs.
public final class AccountScreenLambda implements U2.c_2 {
    public final int kind;
    public final Object target;
    /**
     * kind comes first, then target, whose type must match the chosen case.
     */
    public AccountScreenLambda(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override
    public final Object invoke(final Object p) {
        switch (this.kind) {
            case 0:
                Object teamId;
                teamId = CommunityScreensKt$CommunityScreen$7.teamIdAt((ArrayList)this.target, (Integer)p);
                return teamId;
            default:
                Object submitted;
                submitted = AccountScreenKt.submitDigitsOnly((U2.c_2)this.target, (String) p);
                return submitted;
        }
    }
}
