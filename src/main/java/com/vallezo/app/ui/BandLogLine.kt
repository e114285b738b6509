/*
 * Renders one lazy-list entry as small muted 10sp text, using the index to pick the entry from
 * items.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class BandLogLine(
    private val items: List<Any?>
) {
    @Composable
    fun LazyItemScope.Content(
        index: Int
    ) {
        // Every entry must be a String; a null or non-String entry makes this cast throw.
        val s = items[index] as String
        Text(s, style = muted.copy(fontSize = 10.sp))
    }
}
