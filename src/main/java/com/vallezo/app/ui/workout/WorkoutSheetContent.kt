/*
 * Shows the details of one finished workout and builds the actions offered on it: save as
 * template, delete and share. Each action clears the shared detail state so the sheet closes.
 * Saving also sets tab to 0. Sharing does not share the workout here; it hands the workout over
 * through shareFor.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore

/**
 * Bottom sheet with the details of a finished workout; sharing is offered only when signed in.
 */
internal class WorkoutSheetContent(
    private val store: WorkoutStore,
    private val app: OnyxApp,
    private val workout: Workout,
    private val tab: MutableState<Int>,
    private val detail: MutableState<Workout?>,
    private val shareFor: MutableState<Workout?>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        val workoutHr = app.workoutHr
        val onSaveAsTemplate = remember(store,workout,tab) { { saveWorkoutAsTemplateAndClose(store,workout,detail,tab) } }
        val onDelete = remember(store,workout) { { deleteWorkoutAndClose(store,workout,detail) } }
        // The signed-in flag is read when invoke runs. When the user is not signed in,
        // WorkoutDetail gets null instead of a share handler.
        val onShare = if (app.account.state.value.signedIn) {
            remember(workout) { { shareWorkoutAndClose(detail,shareFor,workout) } }
        } else {
            null
        }
        WorkoutDetail(store,workoutHr,workout,onSaveAsTemplate,onDelete,onShare)
    }
    private fun saveWorkoutAsTemplateAndClose(store: WorkoutStore, workout: Workout, detail: MutableState<Workout?>, tab: MutableState<Int>) {
        // The store first converts the workout into a template, and that new template is then
        // saved.
        store.saveTemplate(store.templateFrom(workout))
        detail.value = null
        tab.value = 0
    }
    private fun deleteWorkoutAndClose(store: WorkoutStore, workout: Workout, detail: MutableState<Workout?>) {
        store.deleteWorkout(workout.id)
        detail.value = null
    }
    private fun shareWorkoutAndClose(detail: MutableState<Workout?>, shareFor: MutableState<Workout?>, workout: Workout) {
        // detail is cleared before shareFor is set, so the detail sheet is dismissed as the
        // workout is handed over.
        detail.value = null
        shareFor.value = workout
    }
}
