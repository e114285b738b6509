/*
 * Draws a weekly steps card: a heading, a line with the total and daily average, a period
 * navigator and one bar column per day. offset is state shared with the caller. The navigator's
 * callbacks change it by one through the companion helpers, and the heading changes once offset
 * leaves zero. vals, days, end and max come in through the constructor and are only read here;
 * vals is indexed alongside days.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

class WeekStepsCardContent(
    private val vals: List<Long>,
    private val end: LocalDate?,
    private val offset: MutableState<Int>,
    private val days: List<LocalDate>,
    private val max: Long
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            if (offset.value == 0) "STEPS THIS WEEK" else "STEPS",
            style = kicker.copy(color = Onyx.green)
        )
        // Zero days are left out of the average. For example, vals [0, 4000, 6000] shows 10,000
        // total and a 5,000 daily average; if no day is above zero, the average is 0.
        Text(
            java.lang.String.format(
                "%,d steps total \u00B7 %,.0f daily average",
                vals.sum(),
                vals.filter { it > 0L }
                    .let { if (it.isEmpty()) 0.0 else it.average() }
            ),
            style = muted
        )
        // end must not be null. The two booleans keep offset within 0..52: moving back is enabled
        // below 52 and moving forward above 0.
        PeriodNav(
            periodLabel(TrendRange.WEEK, end!!, offset.value),
            offset.value < 52,
            offset.value > 0,
            { increaseOffset(offset) },
            { decreaseOffset(offset) }
        )
        Row(
            Modifier.fillMaxWidth().height(124.dp).padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // vals must have at least as many entries as days, since both are read with the same
            // index.
            for ((index, day) in days.withIndex()) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        if (vals[index] >= 1000L) java.lang.String.format(
                            "%.1fk",
                            vals[index].toFloat() / 1000.0F
                        ) else vals[index].toString(),
                        maxLines = 1,
                        style = muted.copy(fontSize = 8.sp)
                    )
                    // Bar height is scaled to the week's maximum, with a minimum visible height
                    val height = maxOf(3, (vals[index] * 78 / max).toInt())
                    // For example, with max 10,000 a 5,000-step day gives 5000*78/10000 = 39dp,
                    // and a zero day gets the 3dp floor. max must be non-zero, because Long
                    // division by zero throws.
                    Spacer(
                        Modifier.fillMaxWidth().height(height.dp).padding(top = 2.dp)
                            .background(Onyx.green, RoundedCornerShape(4.dp))
                    )
                    Text(
                        day.dayOfWeek.name.take(3),
                        style = muted.copy(fontSize = 10.sp)
                    )
                }
            }
        }
    }
    companion object {
        /**
         * Changes the shared state directly, so the card recomposes with the new period.
         */
        fun increaseOffset(offset: MutableState<Int>) {
            offset.value = offset.value + 1
        }
        fun decreaseOffset(offset: MutableState<Int>) {
            offset.value = offset.value - 1
        }
    }
}
