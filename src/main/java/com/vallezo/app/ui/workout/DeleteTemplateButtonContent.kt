/*
 * Draws the confirm button for deleting one template. The shared deleteTarget state holds the
 * template that the dialog is about to delete. A click removes that template from the store by its
 * id and then sets deleteTarget to null, which closes the dialog.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.WorkoutStore

/**
 * Confirm button of the delete dialog: deletes the template and closes the dialog.
 */
internal class DeleteTemplateButtonContent(
    private val store: WorkoutStore,
    private val template: Template,
    private val deleteTarget: MutableState<Template?>
) {
    @Composable
    fun invoke() {
        // Remembered on store and template, so a new handler is built only when one of them
        // changes.
        val onClick = remember(store,template) { { deleteTemplateAndClose(store,template,deleteTarget) } }
        TextButton(onClick = onClick, content = { Text("Delete") })
    }
    private fun deleteTemplateAndClose(store: WorkoutStore, template: Template, deleteTarget: MutableState<Template?>) {
        store.deleteTemplate(template.id)
        deleteTarget.value = null
    }
}
