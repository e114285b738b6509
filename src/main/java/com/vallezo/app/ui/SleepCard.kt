/*
 * The sleep stages card: one logged night at a time, drawn as a chart with one row per stage
 * (awake, REM, light, deep) across the night, the minutes spent in each stage, and arrows that step
 * between the nights the band has recorded.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp
import java.time.LocalDate

/** The stages of one night, starting at the night that ended on [date] (or the latest one). */
@Composable
fun SleepStagesCard(app: OnyxApp, date: LocalDate = LocalDate.now()) {
    val data by app.store.data.collectAsState()
    // Nights are keyed by the day they ended on; keys that are not dates are skipped.
    val nights = data.sleep.filterValues { it.isNotEmpty() }.keys
        .mapNotNull { runCatching { LocalDate.parse(it) }.getOrNull() }.sorted()
    val index = remember(nights.size) { mutableStateOf(nights.indexOf(date).takeIf { it >= 0 } ?: nights.lastIndex) }
    OnyxCard {
        Text("SLEEP STAGES", style = kicker.copy(color = Onyx.purple))
        if (nights.isEmpty()) {
            Text("Wear the band to bed. Sleep syncs in the morning.", style = muted)
            return@OnyxCard
        }
        val i = index.value.coerceIn(nights.indices)
        val night = nights[i]
        val parts = data.sleep.getValue(night.toString()).sortedBy { it.startMs }
        val fromMs = parts.first().startMs
        val toMs = parts.maxOf { it.startMs + it.minutes * 60_000L }
        PeriodNav(
            if (night == LocalDate.now()) "Last night" else night.format(shortDay),
            i > 0, (i < nights.lastIndex),
            { selectPrevious(i, index) }, { selectNext(i, index) },
        )
        Text("${hm(data.sleepMinutes(night))} asleep · ${timeOf(fromMs)} – ${timeOf(toMs)}", style = body)
        // Each part is a bar on its stage's row, placed by its share of the night.
        Canvas(Modifier.fillMaxWidth().height(96.dp).padding(vertical = 8.dp)) {
            val span = (toMs - fromMs).coerceAtLeast(1L).toFloat()
            val rowHeight = size.height / SleepStage.entries.size
            for (part in parts) {
                val stage = SleepStage.of(part.stage)
                drawRect(
                    stage.color,
                    Offset((part.startMs - fromMs) / span * size.width, stage.row * rowHeight),
                    Size(part.minutes * 60_000L / span * size.width, rowHeight - 2.dp.toPx()),
                )
            }
        }
        for (pair in SleepStage.entries.chunked(2)) Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            for (stage in pair) {
                LegendDot("${stage.label} ${hm(parts.filter { SleepStage.of(it.stage) == stage }.sumOf { it.minutes })}", stage.color)
            }
        }
    }
}

/** The arrows step one night back or forward from the shown one. */
private fun selectPrevious(index: Int, state: MutableState<Int>) {
    state.value = index - 1
}

private fun selectNext(index: Int, state: MutableState<Int>) {
    state.value = index + 1
}
