/*
 * Defers one of three index operations on a shared N.d0_2, passing the captured index and state
 * unchanged. Variant 0 selects, 1 updates, and any other value applies.
 */
package com.vallezo.app.ui;

public final class TeamScreenThunk implements U2.a_2 {
    public final int variant;
    public final int index;
    public final N.d0_2 state;

    /**
     * The argument order differs from the field order, and variant comes last.
     */
    public TeamScreenThunk(int index, N.d0_2 state, int variant) {
        this.variant = variant;
        this.index = index;
        this.state = state;
    }

    @Override // U2.a_2
    public final Object invoke() {
        N.d0_2 state = this.state;
        int index = this.index;
        switch (this.variant) {
            case 0:
                return CommunityScreensKt$TeamScreen$5.selectIndex(index, state);
            case 1:
                return CommunityScreensKt$TeamScreen$5.updateIndex(index, state);
            default:
                return CommunityScreensKt$TeamScreen$5.applyIndex(index, state);
        }
    }
}
