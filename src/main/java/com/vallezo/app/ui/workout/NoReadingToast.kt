/*
 * Suspend function object that shows a long toast, through the context given at construction,
 * saying no heart-rate reading has arrived yet.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

class NoReadingToast(private val context: Context) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope)
    {
        Toast.makeText(
            context,
            "No reading yet. If the band saved one, it'll be added when it syncs.",
            Toast.LENGTH_LONG,
        ).show()
    }
}
