/*
 * Forwards a chosen TeamSummary to the community screen, or a z1.g_2 result to the health screen's
 * power settings handler. The constructor fixes the kind and which object each shared field holds.
 */
package com.vallezo.app.ui;

// One-argument callback for a chosen team or the power settings result; kind selects the action.
public final class TeamSummaryAction implements U2.c_2 {

    public TeamSummaryAction(N.g0_2 state, N.d0_2 service, N.g0_2 extra) {
        this.kind = 0;
        this.state = state;
        this.service = service;
        this.extra = extra;
    }

    /**
     * For kind 1 the Object fields swap roles: extra holds the PowerManager and service holds the
     * Context, which matches the casts in invoke.
     */
    public TeamSummaryAction(android.os.PowerManager powerManager, android.content.Context context, N.g0_2 state) {
        this.kind = 1;
        this.extra = powerManager;
        this.service = context;
        this.state = state;
   }

    public final int kind;

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            // Kind 0 lands here; value must be a TeamSummary.
            default: return CommunityScreensKt.onTeamSelected(state, (N.d0_2) service, (N.g0_2) extra,
                    (com.vallezo.app.data.account.TeamSummary) value);
            case 1: return HealthScreensKt.onPowerSettingsResult((android.os.PowerManager) extra,
                    (android.content.Context) service, state, (z1.g_2) value);
        }
    }
    public final N.g0_2 state;
    public final Object service;
    public final Object extra;
}
