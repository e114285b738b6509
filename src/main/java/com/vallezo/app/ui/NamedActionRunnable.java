/*
 * Zero-argument action that hands a captured name and N.g0_2 state to the club category selector
 * for kind 0, or to the create-team type selector for any other kind.
 */
package com.vallezo.app.ui;

public final class NamedActionRunnable implements U2.a_2 {
    public final int kind;
    public final N.g0_2 state;
    public final String name;
    public NamedActionRunnable(String name, N.g0_2 state, int kind) { this.kind = kind; this.name = name; this.state = state; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return ClubScreensKt$ClubScreen$3.selectCategory(state, name);
            default: return CommunityScreensKt$CreateTeamDialog$3.onTypeSelected(state, name);
        }
    }
}
