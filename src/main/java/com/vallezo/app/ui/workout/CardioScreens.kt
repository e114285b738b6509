/*
 * Turns touches on the duration ring into arc values by passing each offset with the input area's
 * size to DurationArc.fromPoint and handing the result to onChange.
 */
package com.vallezo.app.ui.workout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import p.a1_2

/** Report the arc value for a touch point within the given bounds. */
private fun reportArcPoint(onChange: (Int) -> Unit, size: IntSize, offset: Offset) =
    onChange(DurationArc.fromPoint(offset.x, offset.y, size.width, size.height))

/** Touch input along the ring sets the duration. */
private suspend fun PointerInputScope.invokeDurationArc(onChange: (Int) -> Unit) {
    // Size is read on each offset, so every value follows the current bounds.
    a1_2.d(this) { offset -> reportArcPoint(onChange, size, offset) }
}
