/*
 * Keeps three fixed composable lambdas for the story sticker: two RowScope button labels, Save in
 * orange and Share in the text colour, plus an h2 title.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.h2

internal object ExerciseStickerComposables {
  val stickerSaveLabel: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
    Text("Save", color = Onyx.orange)
  }

  val stickerShareLabel: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
    Text("Share", color = Onyx.text)
  }

  val stickerTitle: @Composable (() -> Unit) = {
    Text("Story sticker", style = h2)
  }
}
