/*
 * Compose pieces for a workout editor's set table: a pure helper that rebuilds an exercise with
 * one set edited by id, an elapsed-time label, column headers, a note dialog and a numeric entry
 * cell. State mostly lives with the caller. Each cell shows the string it is given and reports
 * filtered edits through a callback, so what it displays changes only when the caller passes a new
 * value. The note dialog keeps its own draft and hands it back only on Save.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.fmtClock
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.body

/** Returns [ex] with the set whose id is [setId] replaced by [edit] applied to it. */
private fun replaceSet(ex: WExercise, setId: Long, edit: (WSet) -> WSet): WExercise =
    ex.copy(sets = ex.sets.map { if (it.id == setId) edit(it) else it })

/** Shows [label] followed by the time elapsed since [startTime], never negative. */
@Composable
private fun ElapsedClock(
    startTime: Long,
    label: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    // The difference is divided by 1000 with integer division, so a gap of 65_900 gives 65. A
    // startTime later than the current value gives a negative result, which is clamped to 0.
    val seconds = ((rememberNow() - startTime) / 1000).coerceAtLeast(0L)
    // The label is joined directly to the formatted time, so any separator must already be part of
    // the label.
    Text(
        label + fmtClock(seconds),
        modifier,
        style = style,
    )
}

/** A column header of the set table, optionally tagged with a small "AIM" label above it. */
@Composable
private fun HeaderCell(
    label: String,
    modifier: Modifier,
    aim: Boolean = false,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The AIM tag adds a row above the label, so an aim header stands taller than a plain one
        // in the same row.
        if (aim) {
            Text(
                "AIM",
                style = body.copy(
                    color = DoneGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                ),
            )
        }
        Text(
            label,
            textAlign = TextAlign.Center,
            style = body.copy(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
        )
    }
}

/** Dialog for editing the note of [exerciseName], starting from [initial]. */
@Composable
private fun NoteDialog(
    exerciseName: String,
    initial: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The draft is seeded from initial only on first composition, because remember has no key.
    // Later changes to initial are ignored while the dialog stays shown.
    var note by remember { mutableStateOf(initial) }
    // Neither Save nor Cancel closes the dialog itself. The caller must stop showing it from
    // onSave or onDismiss, and on dismiss the draft is simply dropped.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(note) }) { Text("Save") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text(exerciseName) },
        text = {
            OutlinedTextField(value = note, onValueChange = { note = it })
        },
        containerColor = Onyx.card,
    )
}

/** A single numeric entry cell of the set table. */
@Composable
private fun NumCell(
    value: String,
    placeholder: String,
    done: Boolean,
    keyboardType: KeyboardType,
    modifier: Modifier,
    aim: Boolean = false,
    upArrow: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    // Input filter chosen by the keyboard type of the cell
    val filter: (String) -> String = when (keyboardType) {
        // The Decimal filter keeps digits and dots, so "12,5kg" becomes "125". Each lambda is
        // remembered so its identity is stable across recompositions, which keeps the onChange key
        // below from changing on every frame.
        KeyboardType.Decimal -> remember { { s: String -> s.filter { it.isDigit() || it == '.' } } }
        // The Phone keyboard is used as a digits-only mode, so "1-0" becomes "10".
        KeyboardType.Phone -> remember { { s: String -> s.filter { it.isDigit() } } }
        else -> remember { { s: String -> s } }
    }
    val style = TextStyle(
        color = if (aim) DoneGreen else Onyx.text,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
    // Every edit passes through the filter before the caller sees it. Rejected characters never
    // reach the caller's state, so they vanish from the field on the next recomposition.
    val onChange = remember(filter, onValueChange) { { s: String -> onValueChange(filter(s)) } }
    // With ImeAction.Next, the keyboard action moves focus to the next cell. The field's
    // background turns transparent once the set is done.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        textStyle = style,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Next),
        singleLine = true,
        cursorBrush = SolidColor(Onyx.orange),
        decorationBox = { inner ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(if (done) Color.Transparent else Onyx.card2, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The placeholder is drawn only while the value is empty. It comes before inner(),
                // so the editable text and cursor are stacked above it in the Box.
                if (value.isEmpty()) {
                    val hint = if (aim) DoneGreen.copy(alpha = 0.8f) else Onyx.mute.copy(alpha = 0.55f)
                    Text(
                        placeholder,
                        style = TextStyle(
                            color = hint,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        ),
                    )
                }
                inner()
                // The arrow is aligned to the end edge and overlaps the centered text rather than
                // taking its own space.
                if (upArrow) {
                    Icon(
                        OnyxIcons.up,
                        "Go heavier",
                        Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 2.dp)
                            .size(16.dp),
                        tint = DoneGreen,
                    )
                }
            }
        },
    )
}
