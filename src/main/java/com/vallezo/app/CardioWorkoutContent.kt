/*
 * Shows the cardio workout screen for the session in openCardio and turns its callbacks into
 * writes on shared state. Closing clears cardioOpen. Finishing stores the log in cardioSummary
 * first and then clears cardioOpen. It runs as the body of an animated visibility block, so the
 * caller decides when it appears. Nothing renders while openCardio is null.
 */
package com.vallezo.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.CardioLog
import com.vallezo.app.data.CardioSession
import com.vallezo.app.ui.workout.CardioWorkoutScreen

internal class CardioWorkoutContent(
    private val openCardio: MutableState<CardioSession?>,
    private val app: OnyxApp,
    private val cardioOpen: MutableState<Boolean>,
    private val cardioSummary: MutableState<CardioLog?>
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedVisibilityScope) {
        val session = openCardio.value
        session?.let {
            // Keyed on the state object, so both lambdas survive recomposition and are rebuilt
            // only when a different cardioOpen is passed in.
            val onClose = remember(cardioOpen) { { hideCardio(cardioOpen) } }
            val onDone = remember(cardioOpen) { { log: CardioLog -> storeCardioLogAndClose(cardioSummary, cardioOpen, log) } }
            CardioWorkoutScreen(app, it, onClose, onDone)
        }
    }

    companion object {
        private fun hideCardio(cardioOpen: MutableState<Boolean>) {
            cardioOpen.value = false
        }

        private fun storeCardioLogAndClose(
            cardioSummary: MutableState<CardioLog?>,
            cardioOpen: MutableState<Boolean>,
            log: CardioLog
        ) {
            cardioSummary.value = log
            cardioOpen.value = false
        }
    }

}
