/*
 * Renders one onboarding step and connects its form fields to state holders owned by the caller.
 * Each step reads and writes those MutableState values, and its continue callback moves stepState
 * forward through next(), so the caller recomposes with the following step. Data gathered in the
 * ABOUT, BODY and DAY steps is sent to the account, the settings store and the band as each of
 * those steps completes. The PAIR step does not advance and instead hands control to onFinished.
 */
package com.vallezo.app.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.AccountState
import kotlin.enums.EnumEntries
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every value lives in the passed-in State objects, so a new instance
 * per step still sees earlier answers.
 */
internal class OnboardingStepContent(private val step: Step, private val stepState: MutableState<Step>, private val order: EnumEntries<Step>, private val app: OnyxApp, private val nameState: MutableState<String>, private val cityState: MutableState<String>, private val accountState: State<AccountState>, private val maleState: MutableState<Boolean>, private val ageState: MutableState<String>, private val heightState: MutableState<String>, private val weightState: MutableState<String>, private val stepsState: MutableState<Int?>, private val permissionsGranted: Boolean, private val requestPermissions: () -> Unit, private val onFinished: () -> Unit) {

    // Advances to the step that follows the current one in [order].
    private fun next() {
        // Must not run on the last entry of order, because index plus one would fall outside the
        // list and throw.
        stepState.value = order[order.indexOf(stepState.value) + 1]
    }

    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Captures the viewport height so the inner column is at least one screen tall. With
        // Arrangement.Bottom this keeps short content at the bottom, while taller content still
        // scrolls.
        val minHeight = maxHeight
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = minHeight)
                    .padding(horizontal = 24.dp)
                    .padding(top = 36.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.Bottom
            ) {
                when (step) {
                    Step.WAKE -> WakeStep { next() }
                    Step.SIGN_IN -> SignInStep(app) { next() }
                    Step.ACTIVATE -> ActivationForm(app, "STEP 2 OF 5") { next() }
                    Step.ABOUT -> AboutStep(
                        nameState.value,
                        { nameState.value = it },
                        cityState.value,
                        { cityState.value = it }
                    ) {
                        // The profile is only sent when signed in. The launch does not wait for
                        // the update to finish, so next() runs at once.
                        if (accountState.value.signedIn) {
                            val account = app.account
                            MainScope().launch {
                                account.updateProfile(nameState.value, cityState.value)
                            }
                        }
                        next()
                    }
                    Step.BODY -> BodyStep(
                        maleState.value,
                        { maleState.value = it },
                        ageState.value,
                        { ageState.value = it },
                        heightState.value,
                        { heightState.value = it },
                        weightState.value,
                        { weightState.value = it }
                    ) { next() }
                    Step.DAY -> DayStep(stepsState.value, { stepsState.value = it }) {
                        // Reads the settings before the update, but the update only changes
                        // dailySteps, so stepGoal is the same either way.
                        val settings = app.store.settings.value
                        app.store.updateSettings { it.copy(dailySteps = stepsState.value) }
                        // Age, height and weight must hold integer text here, because toInt throws
                        // NumberFormatException on anything else.
                        app.band.setUserProfile(
                            maleState.value,
                            ageState.value.toInt(),
                            heightState.value.toInt(),
                            weightState.value.toInt(),
                            settings.stepGoal
                        )
                        next()
                    }
                    // Pairing ends the flow through onFinished rather than next(), since it is the
                    // final step.
                    Step.PAIR -> PairStep(app, permissionsGranted, requestPermissions, onFinished)
                    else -> {}
                }
            }
        }
    }
}
