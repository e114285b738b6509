/*
 * Builds the "log an activity" sheet as a column of four tiles and routes each tap into Compose
 * state that the caller owns and passes in. invoke reads activeDelegate and cardioActiveDelegate
 * while composing to pick each tile's subtitle, so the tiles recompose when those states change.
 * Each tap calls a companion handler that first sets showActivitySheet to false, then sets either
 * the strength flag, the cardio open flag or the cardio picker string. Each cardio tile and its
 * handler test the session's activity against the same literal, so the two strings must stay
 * equal.
 */
package com.vallezo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DirectionsBike
import androidx.compose.material.icons.outlined.DirectionsRun
import androidx.compose.material.icons.outlined.SportsTennis
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.CardioSession
import com.vallezo.app.ui.ActivityStyle
import com.vallezo.app.ui.kicker
import com.vallezo.app.ui.title

// Content of the "log an activity" bottom sheet: one tile per kind of training.
internal class MainTabsSheetContent(
    private val strengthDelegate: MutableState<Boolean>,
    private val metricDelegate: MutableState<String?>,
    private val cardioActiveDelegate: State<CardioSession?>,
    private val cardioOpenDelegate: MutableState<Boolean>,
    private val activeDelegate: State<*>,
    private val showActivitySheetDelegate: MutableState<Boolean>,
    private val cardioPickerDelegate: MutableState<String?>,
) {
    /**
     * The operator form lets a holder call the instance like a composable function, and every call
     * reads the current state values.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The two padding calls add up to 20.dp on each side and 30.dp below, and each tile sits
        // 12.dp from the next.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("LOG AN ACTIVITY", style = kicker)
            Text("What are you training?", style = title.copy(fontSize = 20.sp))

            // The strength subtitle checks only whether activeDelegate holds any non-null value;
            // that value's type is never looked at.
            ActivityTile(
                a.a_2.E(),
                "Strength Training",
                if (activeDelegate.value != null) "Workout in progress \u00b7 templates, history and resume"
                else "Log sets, reps and weight. Track PRs.",
                true,
            ) {
                // The handler gets the state objects themselves, not their values, so its writes
                // reach the caller's state.
                strengthClickAction(showActivitySheetDelegate, strengthDelegate, metricDelegate)
            }

            // The running subtitle says "in progress" only when the active session's activity is
            // exactly "Running"; a session of another kind, or none, shows the default text.
            ActivityTile(
                Icons.Outlined.DirectionsRun,
                "Running",
                if (cardioActiveDelegate.value?.activity == "Running") "Workout in progress \u00b7 tap to resume"
                else "Timed session. Your band tracks heart rate the whole way.",
                true,
                ActivityStyle.running,
            ) {
                // This handler reads cardioActive again at tap time instead of reusing the value
                // read during composition.
                runningClickAction(showActivitySheetDelegate, cardioActiveDelegate, cardioOpenDelegate, cardioPickerDelegate)
            }

            ActivityTile(
                Icons.Outlined.SportsTennis,
                "Padel",
                if (cardioActiveDelegate.value?.activity == "Padel") "Workout in progress \u00b7 tap to resume"
                else "Timed session. Your band tracks heart rate the whole way.",
                true,
                ActivityStyle.padel,
            ) {
                padelClickAction(showActivitySheetDelegate, cardioActiveDelegate, cardioOpenDelegate, cardioPickerDelegate)
            }

            ActivityTile(
                Icons.Outlined.DirectionsBike,
                "Cycling",
                if (cardioActiveDelegate.value?.activity == "Cycling") "Workout in progress \u00b7 tap to resume"
                else "Timed session. Your band tracks heart rate the whole way.",
                true,
                ActivityStyle.cycling,
            ) {
                cyclingClickAction(showActivitySheetDelegate, cardioActiveDelegate, cardioOpenDelegate, cardioPickerDelegate)
            }
        }
    }

    /**
     * The handlers live in the companion object and use no instance fields; they change only the
     * states passed to them.
     */
    companion object {
        private fun strengthClickAction(
            showActivitySheet: MutableState<Boolean>,
            strength: MutableState<Boolean>,
            metric: MutableState<String?>,
        ): Unit {
            // The sheet is always closed first, whichever branch runs after.
            showActivitySheet.value = false
            strength.value = true
            // Strength handling sets metric back to null, but the cardio handlers leave it as it
            // is.
            metric.value = null
        }

        // Each cardio tile resumes its running session, or else picks that activity for a new one.
        private fun runningClickAction(
            showActivitySheet: MutableState<Boolean>,
            cardioActive: State<CardioSession?>,
            cardioOpen: MutableState<Boolean>,
            cardioPicker: MutableState<String?>,
        ): Unit {
            // The sheet closes on every tap, including taps that resume a session.
            showActivitySheet.value = false
            // With a Padel session active, tapping Running fails this test, so cardioPicker
            // becomes "Running" and cardioOpen is left unchanged; with no session, the safe call
            // yields null and the picker branch also runs.
            if (cardioActive.value?.activity == "Running") {
                cardioOpen.value = true
            } else {
                // This branch never sets cardioOpen, so a new session is started through the
                // picker state alone.
                cardioPicker.value = "Running"
            }
        }

        /**
         * Follows the same resume-or-pick steps as running, with only the literal "Padel" changed.
         */
        private fun padelClickAction(
            showActivitySheet: MutableState<Boolean>,
            cardioActive: State<CardioSession?>,
            cardioOpen: MutableState<Boolean>,
            cardioPicker: MutableState<String?>,
        ): Unit {
            showActivitySheet.value = false
            if (cardioActive.value?.activity == "Padel") {
                cardioOpen.value = true
            } else {
                cardioPicker.value = "Padel"
            }
        }

        /**
         * Follows the same resume-or-pick steps as running, with only the literal "Cycling"
         * changed.
         */
        private fun cyclingClickAction(
            showActivitySheet: MutableState<Boolean>,
            cardioActive: State<CardioSession?>,
            cardioOpen: MutableState<Boolean>,
            cardioPicker: MutableState<String?>,
        ): Unit {
            showActivitySheet.value = false
            if (cardioActive.value?.activity == "Cycling") {
                cardioOpen.value = true
            } else {
                cardioPicker.value = "Cycling"
            }
        }
    }
}
