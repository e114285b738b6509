/*
 * Hosts a renderer in a Compose layout and supplies easing and camera-orbit math. BandStage builds
 * one BandRenderer with its TextureView, keeps it in a remembered one-slot array, pushes each new
 * shot into it and destroys it on disposal. Callbacks pass through updated-state wrappers, so the
 * newest lambdas run without rebuilding the view.
 */
package com.vallezo.app.ui.onboarding

import android.view.TextureView
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * Compose host for the onboarding band. The renderer draws into a transparent
 * TextureView. Shot changes are pushed into the renderer; ready and shot
 * events flow back out. onReady carries the renderer's ready report (its lite-tier verdict), or
 * false when the stage is given up.
 */
@Composable
fun BandStage(
    shot: Shot,
    modifier: Modifier = Modifier,
    onReady: (Boolean) -> Unit = {},
    onShot: (Shot) -> Unit = {},
) {
    val currentOnReady by rememberUpdatedState(onReady)
    val currentOnShot by rememberUpdatedState(onShot)
    // A plain one-slot array lets the factory, the shot effect and disposal share the renderer
    // without being observed state.
    val holder = remember { arrayOfNulls<BandRenderer>(1) }
    var ready by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    // A stage that cannot be built, or that has not come up within a few seconds (a view that is
    // never given a surface to draw on), is given up: its frame loop stops, it reports false
    // through onReady, and from then on every shot counts as reached at once, so nothing waits
    // for a cue that cannot come.
    fun fail() {
        holder[0]?.destroy()
        holder[0] = null
        failed = true
        currentOnReady(false)
    }

    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            TextureView(ctx).apply {
                isOpaque = false
                holder[0] = runCatching {
                    BandRenderer(
                        context = ctx,
                        textureView = this,
                        onReady = { lite -> ready = true; currentOnReady(lite) },
                        onCue = { s -> currentOnShot(s) },
                    ).also { it.setShot(shot) }
                }.getOrNull()
                if (holder[0] == null) post { fail() }
                else postDelayed({ if (!ready && holder[0] != null) fail() }, 6000)
            }
        },
    )

    // Runs again whenever shot changes; if holder is still empty the call is skipped, unless the
    // stage was given up.
    LaunchedEffect(shot, failed) {
        if (failed) currentOnShot(shot) else holder[0]?.setShot(shot)
    }

    DisposableEffect(Unit) {
        onDispose {
            holder[0]?.destroy()
            holder[0] = null
        }
    }
}

/** Cubic smoothstep on a value clamped to [0, 1]. */
internal fun smooth(t: Double): Double {
    val x = t.coerceIn(0.0, 1.0)
    // For example 0.25 gives 0.0625 times 2.5, which is 0.15625.
    return x * x * (3 - 2 * x)
}

/** Cubic in-out easing on a value clamped to [0, 1]. */
internal fun easeInOutCubic(t: Double): Double {
    val x = t.coerceIn(0.0, 1.0)
    // Both halves meet at 0.5 with value 0.5: 4 times 0.125, and 1 minus 1/2.
    return if (x < 0.5) 4 * x * x * x else 1 - (-2 * x + 2).pow(3) / 2
}

/**
 * Spherical orbit around a center at angles `(yaw, pitch)` — radians, at
 * distance `r`.
 */
internal fun orbit(yaw: Double, pitch: Double, r: Double, center: DoubleArray): Pose {
    // Center needs at least three entries; the returned target is this same array.
    val cx = center[0]; val cy = center[1]; val cz = center[2]
    return Pose(
        eye = doubleArrayOf(
            cx + r * cos(pitch) * sin(yaw),
            cy + r * sin(pitch),
            cz + r * cos(pitch) * cos(yaw),
        ),
        target = center,
    )
}
