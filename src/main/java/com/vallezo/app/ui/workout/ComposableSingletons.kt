/*
 * Holds fixed composable bodies as object properties, so the workout screens can pass the same
 * instances to content slots instead of building new lambdas on each recomposition. Each property
 * wraps its body with composableLambdaInstance, which takes a fixed integer key and false for
 * tracking. Properties typed Function3 with a RowScope receiver fit row-scoped slots such as
 * button content. Function2 properties fit plain slots such as a title or body text.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

// Shared composable content for the workout home screen; each key identifies its lambda to the runtime.
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$WorkoutHomeScreenKt` {
    /**
     * The body is the object `ComposableSingletons$WorkoutHomeScreenKt$1`, so only the key and the
     * row-scoped type are set here.
     */
    internal val `lambda-1`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(-1235402438, false, `ComposableSingletons$WorkoutHomeScreenKt$1`)

    /**
     * The RowScope receiver is unused. Red text marks this choice, like Delete in lambda-5,
     * because it throws away the running workout.
     */
    internal val `lambda-2`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            -849540036,
            false,
            @Composable { _: RowScope ->
                Text(
                    text = "Discard & start new",
                    color = Onyx.red
                )
            }
        )

    /**
     * This uses the default Text style. Its Function2 shape has no receiver, so it fits a title
     * slot rather than a row.
     */
    internal val `lambda-3`: Function2<Composer, Int, Any?> =
        composableLambdaInstance(
            -411519935,
            false,
            @Composable {
                Text("Workout in progress")
            }
        )

    /**
     * This text goes with the title in lambda-3. It names both outcomes, resume or discard, and
     * lambda-2 labels the discard path.
     */
    internal val `lambda-4`: Function2<Composer, Int, Any?> =
        composableLambdaInstance(
            -218588734,
            false,
            @Composable {
                Text("You already have a workout running. Resume it, or discard it and start a new one?")
            }
        )

    /**
     * Red here, against Onyx.mute for Cancel in lambda-6, sets the destructive choice apart for
     * the template prompt in lambda-7.
     */
    internal val `lambda-5`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            1620071358,
            false,
            @Composable { _: RowScope ->
                Text(
                    "Delete",
                    color = Onyx.red
                )
            }
        )

    internal val `lambda-6`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            1546486780,
            false,
            @Composable { _: RowScope ->
                Text(
                    "Cancel",
                    color = Onyx.mute
                )
            }
        )

    internal val `lambda-7`: Function2<Composer, Int, Any?> =
        composableLambdaInstance(
            -2043109353,
            false,
            @Composable {
                Text("Delete template?")
            }
        )

    /**
     * The bodies for lambda-8 and lambda-9 are the named objects, so only their keys are fixed
     * here.
     */
    internal val `lambda-8`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(1465072919, false, `ComposableSingletons$WorkoutHomeScreenKt$10`)

    internal val `lambda-9`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(1641401176, false, `ComposableSingletons$WorkoutHomeScreenKt$11`)

    /**
     * This label copies body and overrides the colour, the 13 sp size and the weight, so the other
     * body settings carry over.
     */
    internal val `lambda-10`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            1637184499,
            false,
            @Composable { _: RowScope ->
                Text(
                    "Share plan",
                    style = body.copy(
                        color = Onyx.orange,
                        fontSize = 13.sp,
                        fontWeight = M0.y_2.p
                    )
                )
            }
        )

    /**
     * This uses Onyx.orange like Share plan but sets only the colour, so the text keeps the
     * default style.
     */
    internal val `lambda-11`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            -176380643,
            false,
            @Composable { _: RowScope ->
                Text(
                    "Edit",
                    color = Onyx.orange
                )
            }
        )
}

// Shared composable content for the workout UI components.
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$WorkoutUiKt` {
    /**
     * The icon is 22 dp and tinted Onyx.orange. Accessibility services read the More description
     * because the icon has no visible label.
     */
    internal val `lambda-1`: Function3<RowScope, Composer, Int, Any?> =
        composableLambdaInstance(
            771652907,
            false,
            @Composable { _: RowScope ->
                Icon(
                    Icons.Filled.MoreHoriz,
                    contentDescription = "More",
                    modifier = Modifier.size(22.dp),
                    tint = Onyx.orange
                )
            }
        )
}
