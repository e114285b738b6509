/*
 * First start: MainActivity opens on onboarding, and the answers given on the way (profile, body,
 * usual day) are saved to the account, the settings and the band profile.
 */
package com.vallezo.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    @get:Rule(order = 0) val harness = AppHarness(signedIn = false, activated = false, paired = false, onboarded = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    // The form steps scroll inside the lower panel.
    private fun tapInForm(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun firstStartShowsOnboardingAndSavesTheAnswers() {
        // The 3D stage has no surface on this host and is given up, so the copy shows uncued.
        compose.onNodeWithText("Your body,", substring = true).assertExists()
        tap("Continue")
        tap("Set up my Life-W")
        tapInForm("Done, it's off the charger")
        tapInForm("Continue with Google")
        harness.waitFor { harness.app.account.state.value.signedIn }
        compose.onNodeWithText("Activate your Life-W").assertExists()
        // The stand-in refuses every code and the form's own check says "not activated": the
        // test activates the account itself until the form lets the flow on.
        harness.waitFor {
            harness.activate()
            compose.onAllNodesWithText("About you").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Your name").performTextReplacement("Sana Iqbal")
        tapInForm("Lahore")
        tapInForm("Continue")
        tapInForm("Female")
        compose.onNodeWithText("Age").performTextInput("31")
        compose.onNodeWithText("Height").performTextInput("165")
        compose.onNodeWithText("Weight").performTextInput("58")
        tapInForm("Continue")
        tapInForm("6,000–10,000")
        tapInForm("Continue")
        compose.onNodeWithText("Pair your Life-W").assertExists()

        val s = harness.app.store.settings.value
        assertEquals(listOf<Any?>(false, 31, 165, 58, 8000),
            listOf(s.profileMale, s.profileAge, s.profileHeightCm, s.profileWeightKg, s.typicalSteps))
        harness.waitFor {
            harness.backend.rows("profiles").single()["city"]?.jsonPrimitive?.content == "Lahore"
        }
        assertEquals("Sana Iqbal", harness.backend.rows("profiles").single()["name"]!!.jsonPrimitive.content)
    }
}
