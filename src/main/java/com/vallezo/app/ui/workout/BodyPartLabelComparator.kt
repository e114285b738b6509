/*
 * Orders items by BodyPart label, case-sensitively via String.compareTo.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.BodyPart

/** Sort comparator ordering body parts by their display label. */
class BodyPartLabelComparator<T> : Comparator<T> {
    /**
     * Non-BodyPart arguments throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        ((a as BodyPart).label).compareTo((b as BodyPart).label)
}
