/*
 * Lays out the home screen's three score dials, Active, Recovery and Sleep, in one evenly spaced
 * row. The caller passes in the day's figures and a click callback. The Active percentage is
 * worked out here, and each dial sends its own ScoreMetric when tapped.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.HealthData
import com.vallezo.app.data.Scores
import com.vallezo.app.data.workout.WorkoutDb
import java.time.LocalDate

internal class HomeScreenMetricsContent(
    val date: LocalDate,
    val steps: Long,
    val strengthMin: Int,
    val isToday: Boolean,
    val onMetricClick: (ScoreMetric) -> Unit,
    val recovery: Int?,
    val sleepScore: Int?,
    val sleepMin: Int,
    val dState: State<HealthData>,
    val workoutDbState: State<WorkoutDb>,
    val cardioHistoryState: State<List<*>>,
    val app: OnyxApp,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Recomputed whenever the day's data, workouts or cardio history change.
            val effort = remember(
                dState.value,
                workoutDbState.value,
                cardioHistoryState.value,
                date,
            ) {
                // Only the breakdown's total is kept. The sources are read from app, so the
                // workout and cardio State values act only as remember keys that force a fresh
                // result when they change.
                Scores.activeBreakdownFor(
                    date,
                    dState.value,
                    app.workouts,
                    app.workoutHr,
                    app.cardio,
                ).total
            }
            // Subtitle: if steps and strengthMin are both 0 or less, it reads "No activity yet"
            // today and "No activity" for a past day. Otherwise it reads "Building" today and
            // "Final". The progress is effort divided by 100, so 75 gives 0.75.
            MetricDial(
                "$effort%",
                "Active",
                if (steps <= 0 && strengthMin <= 0) {
                    "No activity${if (isToday) " yet" else ""}"
                } else if (isToday) "Building" else "Final",
                effort / 100f,
                Color(0xFFFF4D52),
                remember(onMetricClick) { { selectEffort(onMetricClick) } },
            )
            // A null recovery draws "0%" and an empty dial, but its subtitle reads "No data yet".
            // Each click lambda is remembered against onMetricClick, so it is rebuilt only when
            // the callback changes.
            MetricDial(
                "${recovery ?: 0}%",
                "Recovery",
                recovery?.let(Scores::recoveryLabel) ?: "No data yet",
                (recovery ?: 0) / 100f,
                Onyx.green,
                remember(onMetricClick) { { selectRecovery(onMetricClick) } },
            )
            // The subtitle follows sleepMin, not sleepScore, so the sleep time can show while the
            // dial reads 0%.
            MetricDial(
                "${sleepScore ?: 0}%",
                "Sleep",
                if (sleepMin > 0) hm(sleepMin) else if (isToday) "No sleep yet" else "No sleep",
                (sleepScore ?: 0) / 100f,
                Color(0xFF8EB9ED),
                remember(onMetricClick) { { selectSleep(onMetricClick) } },
            )
        }
    }

    /**
     * The Active dial sends EFFORT.
     */
    companion object {
        fun selectRecovery(onMetricClick: (ScoreMetric) -> Unit) = onMetricClick(ScoreMetric.RECOVERY)

        fun selectSleep(onMetricClick: (ScoreMetric) -> Unit) = onMetricClick(ScoreMetric.SLEEP)

        fun selectEffort(onMetricClick: (ScoreMetric) -> Unit) = onMetricClick(ScoreMetric.EFFORT)
    }
}
