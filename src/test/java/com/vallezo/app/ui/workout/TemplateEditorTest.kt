/*
 * The template editor through MainActivity, opened from the strength home: a new template is
 * named, filled from the picker and saved; an empty one is refused; leaving asks to discard or save.
 */
package com.vallezo.app.ui.workout

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric runs these tests on a 320 by 914 dp screen.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h914dp")
class TemplateEditorTest {
    /**
     * Order 0 makes the harness the outer rule, so it is set up before the compose rule launches
     * MainActivity and torn down after it.
     */
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()
    /**
     * This is a getter, so each use reads harness.app again rather than holding one instance.
     */
    private val store get() = harness.app.workouts

    /**
     * This matches an editable node whose own text, or the text of a child such as its label,
     * equals the given string.
     */
    private fun field(text: String) = ui.onNode(hasSetTextAction() and (hasText(text) or hasAnyDescendant(hasText(text))))

    @Test
    fun buildsAndSavesATemplate() {
        ui.openStrength()
        ui.onNodeWithText("+ New").performClick()
        ui.onNodeWithText("Save").performClick()
        // Saving with no exercises only shows this toast. The next line checks that the editor is
        // still open.
        assertEquals("Add at least one exercise", ShadowToast.getTextOfLatestToast())
        ui.onNodeWithText("Add Exercises").assertExists()

        field("Template name").performTextInput("Push day")
        ui.onNodeWithText("Add Exercises").performClick()
        // The query is in a different case from the result clicked below, so the test relies on
        // the search ignoring case.
        field("Search").performTextInput("bench press (b")
        ui.onNodeWithText("Bench Press (Barbell)").performClick()
        ui.onNodeWithText("Add (1)").performClick()
        // A first-time exercise gets three empty sets; weights typed here are kept in the template.
        ui.onAllNodes(hasSetTextAction())[1].performTextInput("40")
        ui.onNodeWithText("Save").performClick()
        // The editor has closed once its Add Exercises button is gone.
        ui.onNodeWithText("Add Exercises").assertDoesNotExist()
        val saved = store.templates().single()
        assertEquals("Push day" to "bench-press-barbell", saved.name to saved.exercises.single().exerciseId)
        // Only the first set got a weight, so the other two stay empty strings.
        assertEquals(listOf("40", "", ""), saved.exercises.single().sets.map { it.kg })
    }

    @Test
    fun leavingAsksToDiscardOrSave() {
        // This stores a copy of the first starter under a fixed id, and not as a starter, so the
        // end of the test can find it by that id.
        store.saveTemplate(store.starters().first().copy(id = "t-mine", name = "Mine", starter = false))
        ui.openStrength()
        ui.onNodeWithText("Mine").performClick()
        ui.onNodeWithText("Edit").performClick()
        // No field was changed before Close, yet the dialog is still expected.
        ui.onNodeWithContentDescription("Close").performClick()
        ui.onNodeWithText("Discard changes?").assertExists()
        ui.onNodeWithText("Discard").performClick()
        ui.onNodeWithText("Discard changes?").assertDoesNotExist()
        // Save in the same dialog keeps the template's id.
        ui.onNodeWithText("Mine").performClick()
        ui.onNodeWithText("Edit").performClick()
        ui.onNodeWithContentDescription("Close").performClick()
        // Two nodes read Save here, and the last one is taken as the dialog's button.
        ui.onAllNodesWithText("Save").onLast().performClick()
        ui.onNodeWithText("Discard changes?").assertDoesNotExist()
        // After the dialog's Save there is still one template, t-mine, not a copy under a new id.
        assertEquals(listOf("t-mine"), store.templates().map { it.id })
    }
}
