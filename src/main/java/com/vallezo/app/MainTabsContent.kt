/*
 * Stacks the active workout bar, the cardio summary strip and the navigation bar, from top to
 * bottom. A bar shows only while its activity exists and its full screen is closed. The workout
 * bar needs active to be non-null and workoutOpen to be false. The cardio strip needs cardioActive
 * to be non-null and cardioOpen to be false. Both bars share one transition pair. The tab states
 * pass through unchanged to NavigationTabsContent.
 */
package com.vallezo.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vallezo.app.data.CardioSession
import com.vallezo.app.ui.Onyx

internal class MainTabsContent(
    private val active: State<Any?>,
    private val workoutOpen: MutableState<Boolean>,
    private val app: OnyxApp,
    private val cardioActive: State<CardioSession?>,
    private val cardioOpen: MutableState<Boolean>,
    private val tabs: List<Tab>,
    private val tab: MutableIntState,
    private val strength: MutableState<Boolean>,
    private val metric: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val modifier = Modifier.fillMaxWidth(1.0f)
        Column(modifier = modifier) {
            // With no enter animation, a bar appears at once. On exit, the fade lasts 160 ms
            // against 240 ms for the shrink and slide, so the bar turns invisible before it
            // finishes collapsing.
            val enter = EnterTransition.None
            // Bars collapse downwards while sliding out by their full height and fading.
            val exit = shrinkVertically(animationSpec = tween(240), shrinkTowards = Alignment.Bottom) +
                slideOutVertically(animationSpec = tween(240), targetOffsetY = { identityIndex(it) }) +
                fadeOut(animationSpec = tween(160))
            AnimatedVisibility(
                visible = active.value != null && !workoutOpen.value,
                enter = enter,
                exit = exit
            ) {
                ActiveWorkoutBarContent(app, workoutOpen).invoke(this)
            }
            // Keeps the last session so the bar can still render while it animates out.
            val lastCardio = remember { mutableStateOf(cardioActive.value) }
            // The copy is only overwritten with non-null values, during composition. When
            // cardioActive turns null, lastCardio still holds the finished session while the exit
            // animation runs.
            if (cardioActive.value != null) {
                lastCardio.value = cardioActive.value
            }
            AnimatedVisibility(
                visible = cardioActive.value != null && !cardioOpen.value,
                enter = enter,
                exit = exit
            ) {
                CardioSummaryContent(lastCardio, cardioOpen).invoke(this)
            }
            NavigationBar(containerColor = Onyx.card) {
                NavigationTabsContent(tabs, tab, strength, metric).invoke(this@NavigationBar)
            }
        }
    }

    companion object {
        /**
         * Returns its argument unchanged. Used as targetOffsetY, this gives the bar's full height,
         * so the bar moves down by its own size.
         */
        private fun identityIndex(index: Int): Int = index
    }

}
