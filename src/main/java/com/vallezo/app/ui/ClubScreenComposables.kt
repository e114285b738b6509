/*
 * Supplies the static body of the club codes card as one column-scoped lambda, created once with
 * the object and reused on every recomposition.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Slot composables for the club screen. */
internal object ClubScreenComposables {
    /**
     * Stacks three texts in the column: 4 dp of top padding separates the heading from the kicker,
     * and 2 dp separates the body from the heading.
     */
    internal val clubCodesCardContent: @Composable ColumnScope.() -> Unit = {
        Text("UNLOCK YOUR CODES", style = kicker)
        Text("Connect your Vantaro band", modifier = Modifier.padding(top = 4.dp), style = h2)
        Text(
            "Club codes are for Vantaro band owners. Connect your band on the Home tab while " +
                "signed in, and every code here unlocks.",
            modifier = Modifier.padding(top = 2.dp),
            style = muted,
        )
    }
}
