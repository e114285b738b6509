/*
 * Draws a full-width tappable strip for the cardio session in lastCardio, tinted with the
 * activity's dim color and filled by CardioSummaryTextContent. A tap sets cardioOpen to true.
 * Nothing is drawn while lastCardio is null.
 */
package com.vallezo.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.vallezo.app.data.CardioSession
import com.vallezo.app.ui.ActivityStyle

internal class CardioSummaryContent(
    private val lastCardio: MutableState<CardioSession?>,
    private val cardioOpen: MutableState<Boolean>
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedVisibilityScope) {
        val session = lastCardio.value
        session?.let {
            val dim = ActivityStyle.dim(it.activity)
            val modifier = Modifier.fillMaxWidth(1.0f)
            // Keyed on cardioOpen, so recompositions reuse one click lambda instead of handing
            // Surface a new one each time.
            val onClick = remember(cardioOpen) { { openCardioSession(cardioOpen) } }
            // clickable is chained after fillMaxWidth, so the whole width of the strip responds to
            // taps, not just the text.
            Surface(
                modifier = modifier.clickable(onClick = onClick),
                color = dim
            ) {
                CardioSummaryTextContent(it).invoke()
            }
        }
    }

    companion object {
        private fun openCardioSession(cardioOpen: MutableState<Boolean>) {
            cardioOpen.value = true
        }
    }

}
