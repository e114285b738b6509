/*
 * Builds a one-line cardio status in the activity's color at medium weight. It joins the activity
 * name, the minutes left and, when present, the latest heart rate with middle dots.
 */
package com.vallezo.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vallezo.app.data.CardioSession
import com.vallezo.app.ui.ActivityStyle
import com.vallezo.app.ui.body

internal class CardioSummaryTextContent(
    private val session: CardioSession
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val activity = session.activity
        // Divides remaining() by 60000, which treats it as milliseconds, to get the figure shown
        // before min left.
        val left = session.remaining() / 60000L
        val latestHr = session.latestHr
        // With no reading the suffix is empty and the text ends at min left. Otherwise toInt drops
        // any fraction from the reading before bpm.
        val hr = if (latestHr == null) {
            ""
        } else {
            " \u00b7 ${latestHr.toInt()} bpm"
        }
        val text = activity + " \u00b7 " + left + " min left" + hr
        val style = body.copy(
            color = ActivityStyle.color(session.activity),
            fontWeight = FontWeight.Medium
        )
        Text(
            text = text,
            modifier = Modifier.padding(14.dp),
            style = style
        )
    }
}
