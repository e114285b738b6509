/*
 * Blends two camera poses with a linear interpolation factor.
 */
package com.vallezo.app.ui.onboarding

/** Camera pose that can be linearly interpolated towards another pose. */
internal class Pose(val eye: DoubleArray, val target: DoubleArray) {
    /**
     * Mixes each axis component-wise: with t=0.5, eye x values 0 and 4 give 2.
     */
    fun lerp(o: Pose, t: Double): Pose {
        fun mix(a: DoubleArray, b: DoubleArray) =
            DoubleArray(3) { a[it] + (b[it] - a[it]) * t }
        return Pose(mix(eye, o.eye), mix(target, o.target))
    }
}
