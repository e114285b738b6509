/*
 * Shows the preview of one template and connects its start and edit actions to shared screen
 * state. Both actions first set preview to null, which closes the sheet. Starting then passes the
 * store, the active flag and the pendingEmpty and pendingStart states to
 * WorkoutHomeScreenStart.start. Editing passes the template to onEditTemplate.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore

/**
 * Bottom sheet previewing a template; starter templates cannot be edited.
 */
internal class TemplateSheetContent(
    private val store: WorkoutStore,
    private val template: Template,
    private val active: State<Workout?>,
    private val onOpenActive: () -> Unit,
    private val onEditTemplate: (Template) -> Unit,
    private val preview: MutableState<Template?>,
    private val pendingEmpty: MutableState<Boolean>,
    private val pendingStart: MutableState<Template?>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // Keyed on active, store, onOpenActive and template, so a change to any of these gives a
        // fresh start handler.
        val onStart = remember(active,store,onOpenActive,template) { {
                preview.value = null
                start(store,onOpenActive,active,pendingEmpty,pendingStart,template)
            } }
        // Starter templates get no edit handler, and TemplatePreview receives null in its place;
        // other templates get a handler remembered on onEditTemplate and template.
        val onEdit = if (template.starter) {
            null
        } else {
            remember(onEditTemplate,template) { { editTemplateAndHideSheet(onEditTemplate,template,preview) } }
        }
        TemplatePreview(store,template,onStart,onEdit)
    }
    private fun start(store: WorkoutStore, onOpenActive: () -> Unit, active: State<Workout?>, pendingEmpty: MutableState<Boolean>, pendingStart: MutableState<Template?>, template: Template) {
        WorkoutHomeScreenStart.start(store,onOpenActive,active,pendingEmpty,pendingStart,template)
    }
    private fun editTemplateAndHideSheet(onEditTemplate: (Template) -> Unit, template: Template, preview: MutableState<Template?>) {
        preview.value = null
        onEditTemplate(template)
    }
}
