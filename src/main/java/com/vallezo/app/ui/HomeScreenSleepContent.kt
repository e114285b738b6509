/*
 * Shows the sleep card for one day: a heading, the total sleep time, and a hint whose wording
 * depends on whether the day is today and whether any sleep was recorded.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import java.time.LocalDate

internal class HomeScreenSleepContent(
    val isToday: Boolean,
    val sleepMin: Int,
    val date: LocalDate,
) {
    @Composable
    fun ColumnScope.Content() {
        // Today reads as the night just gone, so the heading changes.
        Text(if (isToday) "LAST NIGHT" else "SLEEP", style = kicker.copy(color = Onyx.purple))
        Text(
            if (sleepMin > 0) hm(sleepMin) else "No sleep recorded",
            style = bigNum.copy(fontSize = 24.sp),
        )
        Text(
            if (!isToday) {
                // For a past day the message names the date on which the sleep ended, formatted
                // with shortDay.
                if (sleepMin > 0) "Sleep that ended on ${date.format(shortDay)}." else "The band didn't record sleep that night."
            } else if (sleepMin > 0) {
                "Wear your band to bed every night to build your baseline."
            } else {
                "Wear the band to bed. Sleep syncs in the morning."
            },
            style = muted,
        )
    }
}
