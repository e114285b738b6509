/*
 * Recomposes one of six workout or community views from four untyped fields plus flags. The kind
 * decides what each field holds, so each constructor places its arguments to match the casts in
 * invoke rather than the field names. invoke unboxes changed and passes flags, composer and that
 * value, in that order, to every target. Three constructors fix kinds 2, 3 and 4; the general one
 * serves the rest.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.CardioSession;
import com.vallezo.app.data.workout.RestTimer;
import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WorkoutStore;
import com.vallezo.app.ui.workout.CardioScreensKt;
import com.vallezo.app.ui.workout.WorkoutEditorKt;
import com.vallezo.app.ui.workout.WorkoutHomeScreenKt;

import java.util.List;

// Composable content lambda; kind selects the workout or community content it recomposes.
public final class WorkoutScreenContent implements U2.e_2 {

    public final Object store;
    public final Object timer;
    public final Object text;
    public final Object extra;
    public final int flags;
    public final int kind;

    /**
     * Caller-chosen kind, the only route to kinds 0, 1 and any value above 4. For 0 and 1, store
     * must be an OnyxApp. Otherwise it must be a WorkoutStore. text must then be a String, a
     * CardioSession or a Template.
     */
    public WorkoutScreenContent(Object store, Object text, U2.a_2 timer, H2.e_2 extra, int flags, int kind) {
        this.kind = kind;
        this.store = store;
        this.timer = timer;
        this.text = text;
        this.extra = extra;
        this.flags = flags;
    }

    /**
     * Kind 2 puts the note text in text and the name in store, matching the argument order the
     * note dialog branch expects.
     */
    public WorkoutScreenContent(String content, String name, U2.a_2 callback, U2.c_2 setter, int flags) {
        this.kind = 2;
        this.text = content;
        this.store = name;
        this.timer = callback;
        this.extra = setter;
        this.flags = flags;
    }

    /**
     * Kind 4 puts the template list in text, setter in extra and callback in timer; the grid
     * branch passes extra before timer, restoring this order.
     */
    public WorkoutScreenContent(WorkoutStore store, List templates, U2.c_2 setter, U2.c_2 callback, int flags) {
        this.kind = 4;
        this.store = store;
        this.text = templates;
        this.extra = setter;
        this.timer = callback;
        this.flags = flags;
    }

    /**
     * Kind 3 keeps the rest timer in timer and the style in extra for the rest clock.
     */
    public WorkoutScreenContent(WorkoutStore store, RestTimer timer, String name, H0.K_2 style, int flags) {
        this.kind = 3;
        this.store = store;
        this.timer = timer;
        this.text = name;
        this.extra = style;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Any kind above 4 reaches the default branch and previews a single Template.
        switch (kind) {
            default: return WorkoutHomeScreenKt.recomposeTemplatePreview(
                    (WorkoutStore) store, (Template) text,
                    (U2.a_2) timer, (U2.a_2) extra, flags,
                    (N.n_2) composer, ((Integer) changed).intValue());
            case 1: return CardioScreensKt.recomposeCardioWorkoutScreen(
                    (OnyxApp) store, (CardioSession) text,
                    (U2.a_2) timer, (U2.c_2) extra, flags,
                    (N.n_2) composer, ((Integer) changed).intValue());
            case 2: return WorkoutEditorKt.showNoteDialog((java.lang.String) text, (java.lang.String) store,
                    (U2.a_2) timer, (U2.c_2) extra, flags,
                    (N.n_2) composer, ((Integer) changed).intValue());
            case 3: return WorkoutEditorKt.showRestClock((WorkoutStore) store, (RestTimer) timer,
                    (String) text, (H0.K_2) extra, flags,
                    (N.n_2) composer, ((Integer) changed).intValue());
            case 4: return WorkoutHomeScreenKt.recomposeTemplateGrid((WorkoutStore) store, (java.util.List) text,
                    (U2.c_2) extra, (U2.c_2) timer, flags,
                    (N.n_2) composer, ((Integer) changed).intValue());
            case 0: return CommunityScreensKt.recomposeCommunityCard((OnyxApp) store, (String) text, (U2.a_2) timer,
                    (U2.c_2) extra, flags,
                    (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
