/*
 * Defers a team-membership action until invoke runs, capturing at construction everything the
 * action needs. Variant 0 removes the member from the team and any other value bans the member.
 * Both branches receive the same six captured values in the same order.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.Member;

public final class TeamActionThunk implements U2.a_2 {
    public final int variant;
    public final f3.A_2 scope;
    public final N.g0_2 state;

    /**
     * The fields are declared below the constructor but are ordinary final fields, so all six
     * captured values are fixed here and never replaced.
     */
    public TeamActionThunk(f3.A_2 scope, N.g0_2 state, OnyxApp app, Member member, N.g0_2 canManage, N.d0_2 teamsState, int variant) {
        this.variant = variant;
        this.scope = scope;
        this.state = state;
        this.app = app;
        this.member = member;
        this.canManage = canManage;
        this.teamsState = teamsState;
    }

    public final OnyxApp app;
    public final Member member;
    public final N.g0_2 canManage;
    public final N.d0_2 teamsState;

    @Override // U2.a_2
    public final Object invoke() {
        int variant = this.variant;
        N.g0_2 canManage = this.canManage;
        N.d0_2 teamsState = this.teamsState;
        f3.A_2 scope = this.scope;
        N.g0_2 state = this.state;
        OnyxApp app = this.app;
        Member member = this.member;
        switch (variant) {
            case 0:
                return CommunityScreensKt$TeamScreen$8$2.removeMemberFromTeam(scope, state, app, member, canManage, teamsState);
            default:
                return CommunityScreensKt$TeamScreen$8$2.banMember(scope, state, app, member, canManage, teamsState);
        }
    }
}
