/*
 * Fills a lazy-list row with WeekSteps and gives it a lookup that reads stepsForDay from the
 * current health data.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vallezo.app.data.HealthData

internal class WeekStepsItem(
    private val dataState: State<HealthData>,
) {

    @Composable
    fun LazyItemScope.Content() {
        // Week steps
        WeekSteps { dataState.value.stepsForDay(it) }
    }
}
