/*
 * One function class, implementing U2.c_2, stands in for ten single-argument callbacks. The int
 * kind fixed at construction picks which static handler in the account, community or profile
 * screen code receives the held state and the incoming value, so one instance always routes to the
 * same target.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.account.Member;

public final class UiStringActionLambda implements U2.c_2 {
    public final int kind;
    public final N.g0_2 state;
    public UiStringActionLambda(int kind, N.g0_2 state) { this.kind = kind; this.state = state; }
    @Override
    public Object invoke(Object value) {
        // The cast depends on kind, so a value of the wrong type gives a ClassCastException; for
        // example, kind 6 needs a Member and kind 7 a Boolean.
        switch (kind) {
            case 0: return AccountScreenKt$AccountScreen$3$6.setAgeText(state, (String) value);
            case 1: return AccountScreenKt$AccountScreen$3$6.setHeightText(state, (String) value);
            case 2: return AccountScreenKt$AccountScreen$3$6.setWeightText(state, (String) value);
            case 3: return AccountScreenKt$AccountScreen$3$6.setGoalText(state, (String) value);
            case 4: return CommunityScreensKt$CreateTeamDialog$3.onNameChanged(state, (String) value);
            case 5: return CommunityScreensKt$JoinTeamDialog$5.onCodeChange(state, (String) value);
            case 6: return CommunityScreensKt$TeamScreen$5.selectMemberAction(state, (Member) value);
            // Unboxing a null Boolean here throws NullPointerException.
            case 7: return ProfileScreensKt$ProfileSetupScreen$1$6.setShareWorkouts(state, ((Boolean) value).booleanValue());
            case 8: return ProfileScreensKt.onProfileTextChange(state, (String) value);
            // Every kind outside 0 to 8, negative values included, falls through to this handler.
            default: return ProfileScreensKt.onProfileFieldChange(state, (String) value);
        }
    }
}
