/*
 * Renders one lazy-list item that puts the day's step card inside an OnyxCard. Goal settings,
 * summary and detail come in as Compose State and are read at composition. showLog is shared
 * mutable state: the card's toggle flips it, and the same value decides whether samples are shown.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vallezo.app.OnyxApp

class TrackScreenCardItem(
    private val app: OnyxApp,
    private val settings: State<GoalSettings>,
    private val summary: State<OnyxRepository.StepsSummary?>,
    private val detail: State<OnyxRepository.StepsDetail?>,
    private val showLog: MutableState<Boolean>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OnyxCard {
            // Reading each State's value here subscribes this item, so a new summary, detail or
            // goal recomposes it.
            DayStepsCardContent(
                summary = summary.value,
                detail = detail.value,
                goal = settings.value.dailyStepsGoal,
                renderError = app.renderSession.lastError,
                showSamples = showLog.value,
                onToggle = { showLog.value = !showLog.value },
                onEditGoal = {}
            )
        }
    }
}
