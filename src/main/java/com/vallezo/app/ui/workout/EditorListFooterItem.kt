/*
 * Places a footer composable in a column for use as a lazy list item, with 8 dp above it and 120
 * dp below.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// List item that wraps the editor footer.
internal class EditorListFooterItem(private val footer: @Composable () -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The bottom padding adds 120 dp of empty, scrollable space after the footer content.
        Column(
            modifier = Modifier.padding(
                top = 8.dp, bottom = 120.dp
            )
        ) { footer() }
    }
}
