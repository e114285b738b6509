/*
 * Places a header composable in a column for use as a lazy list item, with 18 dp of space below
 * it.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// List item that wraps the editor header.
internal class EditorListHeaderItem(private val header: @Composable () -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The spacing lives here, so the header composable need not add its own.
        Column(modifier = Modifier.padding(bottom = 18.dp)) { header() }
    }
}
