/*
 * Zero-argument action for two dozen dialog, tab and offset handlers across the account, community
 * and health screens, each needing only one N.g0_2 state. The kind given at construction indexes
 * the switch, so every constructor call depends on this numbering. A new handler belongs in a new
 * case before the default; renumbering would make existing instances fire a different handler.
 */
package com.vallezo.app.ui;

public final class ScreenCallbackRunnable implements U2.a_2 {
    public final int kind;
    public final N.g0_2 state;
    /**
     * kind is not range-checked: every value above 22 and every negative value runs onBackClick.
     */
    public ScreenCallbackRunnable(int kind, N.g0_2 state) { this.kind = kind; this.state = state; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return AccountScreenKt$DeleteAccountRow$4.dismissDeleteDialog(state);
            case 1: return CommunityScreensKt$CommunityScreen$7.clearJoinCode(state);
            case 2: return CommunityScreensKt$CommunityScreen$7.openCreateDialog(state);
            case 3: return CommunityScreensKt$TeamScreen$5.showQrCode(state);
            case 4: return CommunityScreensKt$TeamScreen$5.confirmDeleteTeam(state);
            case 5: return CommunityScreensKt$TeamScreen$5.confirmLeaveTeam(state);
            case 6: return CommunityScreensKt$TeamScreen$7$3.dismissConfirmDialog(state);
            case 7: return CommunityScreensKt$TeamScreen$8$3.clearMemberAction(state);
            case 8: return HealthScreensKt$BackgroundAccessCard$3.dismissBackgroundCard(state);
            // Kinds 9 and 10, and likewise 12 and 13, are opposite steps on the same offset state,
            // so swapping their numbers reverses the direction each instance moves.
            case 9: return HealthScreensKt$HealthTrendCard$1.incrementOffset(state);
            case 10: return HealthScreensKt$HealthTrendCard$1.decrementOffset(state);
            case 11: return HealthScreensKt$TrackScreen$2$1$7$1.toggleLog(state);
            case 12: return HealthScreensKt$WeekSteps$1.increaseOffset(state);
            case 13: return HealthScreensKt$WeekSteps$1.decreaseOffset(state);
            case 14: return AccountScreenKt.dismissSetupPrompt(state);
            case 15: return AccountScreenKt.showSetupPrompt(state);
            case 16: return AccountScreenKt.showDeleteConfirm(state);
            case 17: return ClubScreensKt.clearSelectedOffer(state);
            case 18: return CommunityScreensKt.onDismissRequest(state);
            case 19: return CommunityScreensKt.onCancelClick(state);
            case 20: return CommunityScreensKt.onConfirmClick(state);
            case 21: return CommunityScreensKt.onCloseClick(state);
            case 22: return CommunityScreensKt.onOpenClick(state);
            default: return CommunityScreensKt.onBackClick(state);
        }
    }
}
