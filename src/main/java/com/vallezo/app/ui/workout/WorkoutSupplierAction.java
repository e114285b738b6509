/*
 * Zero-argument action with no captures that creates fresh state according to variant. Variant 0
 * creates cardio state, 1 editor state, 2 home state, and any other value home dialog state. Each
 * invoke calls the factory again rather than returning a stored object.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

public final class WorkoutSupplierAction implements a_2 {
    public final int variant;

    public WorkoutSupplierAction(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return CardioScreensKt.newCardioState();
            case 1:
                return WorkoutEditorKt.newEditorState();
            case 2:
                return WorkoutHomeScreenKt.newHomeState();
            default:
                return WorkoutHomeScreenKt.newHomeDialogState();
        }
    }
}
