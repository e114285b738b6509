/*
 * Zero-argument action that opens, closes or toggles a dialog, menu or panel by passing one
 * captured state holder to a function chosen by variant. Values 0 to 5 go to WorkoutDetailKt, 6 to
 * 20 go to WorkoutEditorKt, and 21 and above go to WorkoutHomeScreenKt. Most actions are show/hide
 * pairs on adjacent numbers, with the opening action first and the closing one next.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

public final class WorkoutScreenAction implements a_2 {
    public final int variant;
    public final N.g0_2 state;

    public WorkoutScreenAction(int i, N.g0_2 mutableState) {
        this.variant = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return WorkoutDetailKt.openDeleteDialog(this.state);
            case 1:
                return WorkoutDetailKt.closeDeleteDialog(this.state);
            case 2:
                return WorkoutDetailKt.openNoteDialog(this.state);
            case 3:
                return WorkoutDetailKt.closeNoteDialog(this.state);
            case 4:
                return WorkoutDetailKt.openMenu(this.state);
            case 5:
                return WorkoutDetailKt.closeMenu(this.state);
            case 6:
                return WorkoutEditorKt.showFinishDialog(this.state);
            case 7:
                return WorkoutEditorKt.hideFinishDialog(this.state);
            case 8:
                return WorkoutEditorKt.showDiscardDialog(this.state);
            case 9:
                return WorkoutEditorKt.hideDiscardDialog(this.state);
            case 10:
                return WorkoutEditorKt.showPicker(this.state);
            case 11:
                return WorkoutEditorKt.hidePicker(this.state);
            case 12:
                return WorkoutEditorKt.showRenameDialog(this.state);
            case 13:
                return WorkoutEditorKt.hideRenameDialog(this.state);
            case 14:
                return WorkoutEditorKt.showRestTimer(this.state);
            case 15:
                return WorkoutEditorKt.hideRestTimer(this.state);
            case 16:
                return WorkoutEditorKt.showNoteEditor(this.state);
            case 17:
                return WorkoutEditorKt.hideNoteEditor(this.state);
            case 18:
                return WorkoutEditorKt.showActionMenu(this.state);
            case 19:
                return WorkoutEditorKt.hideActionMenu(this.state);
            // Variant 20 is the only case outside a show/hide pair. From here on the pairs start
            // on odd numbers, so 21 shows the template menu and 22 hides it.
            case 20:
                return WorkoutEditorKt.toggleEditorState(this.state);
            case 21:
                return WorkoutHomeScreenKt.showTemplateMenu(this.state);
            case 22:
                return WorkoutHomeScreenKt.hideTemplateMenu(this.state);
            case 23:
                return WorkoutHomeScreenKt.showDeleteTemplate(this.state);
            case 24:
                return WorkoutHomeScreenKt.hideDeleteTemplate(this.state);
            case 25:
                return WorkoutHomeScreenKt.showImportDialog(this.state);
            case 26:
                return WorkoutHomeScreenKt.hideImportDialog(this.state);
            case 27:
                return WorkoutHomeScreenKt.showCreateDialog(this.state);
            // Every variant from 28 upward, and any negative value, lands here and hides the
            // create dialog. A new action needs its own explicit case above this default.
            default:
                return WorkoutHomeScreenKt.hideCreateDialog(this.state);
        }
    }
}
