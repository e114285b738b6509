/*
 * STAND-IN for Filament's utils library loader, not the library: see ../Filament.kt. There are no
 * native libraries to load.
 */
package com.google.android.filament.utils

object Utils {
    fun init() {}
}
