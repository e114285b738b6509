/*
 * Runs the app's first-run setup and the two stand-alone gates for sign-in and activation, all as
 * Compose screens. OnboardingFlow keeps the current Step and every answer typed so far in saveable
 * state. It draws a band animation stage behind everything and swaps the bottom panel to one step
 * composable at a time, and each step calls next() once its own condition is met. Account and band
 * work go through app.account and app.band, whose state flows are collected so steps react to
 * sign-in, activation and connection changes. Helpers at the end give every step the same header,
 * button, chip grid and text field.
 */
package com.vallezo.app.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.ConnState
import com.vallezo.app.ble.FoundBand
import com.vallezo.app.data.account.AccountStore
import com.vallezo.app.data.account.PAKISTAN_CITIES
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.GoogleSignInButton
import com.vallezo.app.ui.H2
import com.vallezo.app.ui.Kicker
import com.vallezo.app.ui.Muted
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.Title
import com.vallezo.app.ui.Wordmark
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Shows the 12-character activation code in groups of four separated by dashes. */
private val ActivationCodeDashes = VisualTransformation { text ->
    val raw = text.text
    // Groups the raw text into chunks of four joined by dashes, so "ABCDEFGHIJ" shows as
    // "ABCD-EFGH-IJ". The raw value held in state never contains dashes.
    val shown = raw.chunked(4).joinToString("-")
    TransformedText(AnnotatedString(shown), object : OffsetMapping {
        // Adds one for each full group of four before the cursor, except at a group's end, where
        // the cursor stays before the dash. Offset 4 maps to 4, 5 maps to 6 and 9 maps to 11,
        // capped at the shown length.
        override fun originalToTransformed(offset: Int): Int =
            if (offset <= 0) 0 else minOf(offset + (offset - 1) / 4, shown.length)

        // Subtracts one for every five shown characters passed, which undoes the dashes. Shown
        // offset 10 in "ABCD-EFGH-IJ" maps to 8, and the result is kept within the raw length.
        override fun transformedToOriginal(offset: Int): Int =
            (offset - offset / 5).coerceIn(0, raw.length)
    })
}

/** First-run flow. */
@Composable
fun OnboardingFlow(app: OnyxApp, permissionsGranted: Boolean, requestPermissions: () -> Unit, onFinished: () -> Unit) {
    // Saved across configuration changes and state restore, so the flow resumes on the same step.
    var step by rememberSaveable { mutableStateOf(Step.INTRO) }
    // Runs once when the flow first appears: if settings already hold a band address, that band is
    // disconnected before setup starts.
    LaunchedEffect(Unit) {
        if (app.store.settings.value.address != null) app.band.disconnect(true)
    }
    // stageReady lifts the black veil once the stage reports back. stageOk set to false shows the
    // gradient fallback behind the stage.
    var stageReady by remember { mutableStateOf(false) }
    var stageOk by remember { mutableStateOf(true) }
    // Holds the Shot the stage last passed to its final callback. Reveal text waits until this
    // matches the requested shot, so it appears only after the stage gets there.
    var arrivedShot by remember { mutableStateOf<Shot?>(null) }
    // Only INTRO and REVEAL drive a dedicated shot; every form step shares IDLE.
    val shot = when (step) {
        Step.INTRO -> Shot.INTRO
        Step.REVEAL -> Shot.REVEAL
        else -> Shot.IDLE
    }
    val acc by app.account.state.collectAsState()
    // Read once rather than collected, so male and steps below start from the settings present at
    // first composition. Later settings changes do not reset them.
    val settings = app.store.settings.value
    val nameState = rememberSaveable { mutableStateOf("") }
    var name by nameState
    val cityState = rememberSaveable { mutableStateOf<String?>(null) }
    var city by cityState
    var male by rememberSaveable { mutableStateOf(settings.profileMale) }
    var age by rememberSaveable { mutableStateOf("") }
    var height by rememberSaveable { mutableStateOf("") }
    var weight by rememberSaveable { mutableStateOf("") }
    var steps by rememberSaveable { mutableStateOf(settings.typicalSteps) }

    // Prefill from the account profile without overwriting what was typed.
    LaunchedEffect(acc.profile?.name) {
        // Keyed on the profile name, so it reruns when the profile loads late, but a name already
        // typed is kept.
        if (name.isBlank()) acc.profile?.name?.let { name = it }
    }
    LaunchedEffect(acc.profile?.city) {
        // Same rule for city: only an unset city takes the profile's value.
        if (city == null) city = acc.profile?.city
    }

    val order = Step.entries
    // Moves to the next entry in Step's declaration order. On the last entry it stays put instead
    // of running past the end.
    fun next() {
        step = order[(order.indexOf(step) + 1).coerceAtMost(order.lastIndex)]
    }
    // Back is intercepted only for steps declared after ABOUT, so a back press can go no further
    // back than ABOUT. On ABOUT and earlier steps the normal system back behaviour applies.
    BackHandler(enabled = step.ordinal > Step.ABOUT.ordinal) {
        step = order[order.indexOf(step) - 1]
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (!stageOk) {
            // Fallback backdrop when the band stage could not load.
            Box(
                Modifier.fillMaxSize().drawBehind {
                    // Radial glow centred horizontally at 36% of the height. Its radius is just
                    // over the screen width, so the edges fade to black.
                    drawRect(
                        Brush.radialGradient(
                            0f to Color(0xFF2B2C2F),
                            0.5f to Color(0xFF111214),
                            1f to Color.Black,
                            center = Offset(size.width / 2, size.height * 0.36f),
                            radius = size.width * 1.05f,
                        ),
                    )
                },
            )
        }
        // The stage is always drawn. Its ready callback records whether it loaded and lifts the
        // veil, and its last callback records which shot it has reached.
        BandStage(shot, Modifier.fillMaxSize(), { ok -> stageOk = ok; stageReady = true }) { arrivedShot = it }
        // Starts fully opaque and fades to transparent over 900 ms once the stage is ready, hiding
        // the stage while it loads.
        val veil by animateFloatAsState(if (stageReady) 0f else 1f, tween(900), label = "veil")
        Box(Modifier.fillMaxSize().alpha(veil).background(Color.Black))
        when (step) {
            // Clearing arrivedShot before advancing makes the next reveal screen wait for its own
            // shot instead of reusing the previous arrival.
            Step.INTRO, Step.REVEAL -> RevealOverlay(step, arrivedShot) {
                arrivedShot = null
                next()
            }
            else -> Column(Modifier.fillMaxSize()) {
                // The top 42% stays open so the stage shows above the form panel. The panel's
                // gradient runs from transparent to nearly opaque black within its first 12%.
                Spacer(Modifier.weight(0.42f))
                Box(
                    Modifier.fillMaxWidth().weight(0.58f).background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.12f to Color.Black.copy(alpha = 0.92f),
                            1f to Color.Black,
                        ),
                    ),
                ) {
                    // Each new step fades in over 350 ms while sliding up by a twelfth of its
                    // height; the old one fades out in 200 ms.
                    AnimatedContent(
                        targetState = step,
                        transitionSpec = {
                            (fadeIn(tween(350)) + slideInVertically(tween(350)) { it / 12 }) togetherWith fadeOut(tween(200))
                        },
                        label = "step",
                    ) { s ->
                        BoxWithConstraints(Modifier.fillMaxSize()) {
                            // Captures the viewport height so the inner column is at least one
                            // screen tall. With Arrangement.Bottom this keeps short content at the
                            // bottom, while taller content still scrolls.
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
                                    when (s) {
                                        Step.SIGN_IN -> SignInStep(app) { next() }
                                        // This step advances when acc.activated becomes true, not on
                                        // the button press alone.
                                        Step.ACTIVATE -> ActivationForm(app, "STEP 2 OF 5") { next() }
                                        Step.ABOUT -> AboutStep(name, { name = it }, city, { city = it }) {
                                            // The profile is only sent when signed in. The launch does not wait for
                                            // the update to finish, so next() runs at once.
                                            if (acc.signedIn) {
                                                val account = app.account
                                                MainScope().launch {
                                                    saveProfileFromForm(account, nameState, cityState)
                                                }
                                            }
                                            next()
                                        }
                                        Step.BODY -> BodyStep(
                                            male, { male = it },
                                            age, { age = it },
                                            height, { height = it },
                                            weight, { weight = it },
                                        ) { next() }
                                        Step.DAY -> DayStep(steps, { steps = it }) {
                                            // Reads the settings before the update, but the update only changes
                                            // typicalSteps, so stepGoal is the same either way.
                                            val settings = app.store.settings.value
                                            app.store.updateSettings { it.copy(typicalSteps = steps) }
                                            // Age, height and weight hold integer text here, because the BODY
                                            // step lets nothing else through and toInt throws
                                            // NumberFormatException on anything else.
                                            app.band.setUserProfile(
                                                male,
                                                age.toInt(),
                                                height.toInt(),
                                                weight.toInt(),
                                                settings.stepGoal
                                            )
                                            next()
                                        }
                                        Step.WAKE -> WakeStep { next() }
                                        // The last step takes onFinished directly, so pairing ends the
                                        // flow instead of calling next().
                                        Step.PAIR -> PairStep(app, permissionsGranted, requestPermissions, onFinished)
                                        else -> Unit
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RevealOverlay(step: Step, shot: Shot?, onContinue: () -> Unit) {
    // Each block of copy needs both the right step and the matching arrived shot, so it stays
    // hidden while the stage is still moving.
    val showIntro = step == Step.INTRO && shot == Shot.INTRO
    val showReveal = step == Step.REVEAL && shot == Shot.REVEAL
    Column(Modifier.fillMaxSize().padding(28.dp)) {
        Spacer(Modifier.height(36.dp))
        // The wordmark depends only on the step: it fades in after a 600 ms delay on INTRO and
        // fades out on leaving it.
        AnimatedVisibility(
            step == Step.INTRO,
            enter = fadeIn(tween(1200, 600)),
            exit = fadeOut(tween(300)),
        ) {
            Wordmark(30)
        }
        // Pushes the copy and its button to the bottom of the screen.
        Spacer(Modifier.weight(1f))
        AnimatedVisibility(
            showIntro,
            enter = fadeIn(tween(700)) + slideInVertically(tween(700)) { it / 6 },
            exit = fadeOut(tween(250)),
        ) {
            Column {
                Text("LIFE-W", style = Kicker.copy(fontSize = 12.sp, letterSpacing = 3.sp))
                Text(
                    "Your body,\ntracked all day.", modifier = Modifier.padding(top = 8.dp),
                    style = Title.copy(fontSize = 34.sp, lineHeight = 38.sp),
                )
                Text(
                    "Recovery, sleep and strain from a band with no screen.",
                    modifier = Modifier.padding(top = 10.dp, bottom = 28.dp),
                    style = Body.copy(color = Onyx.mute),
                )
                PrimaryButton("Continue", onClick = onContinue)
            }
        }
        AnimatedVisibility(
            showReveal,
            enter = fadeIn(tween(700)) + slideInVertically(tween(700)) { it / 6 },
            exit = fadeOut(tween(250)),
        ) {
            Column {
                Text("Made to disappear\non your wrist.", style = Title.copy(fontSize = 30.sp, lineHeight = 34.sp))
                Text(
                    "Titanium-finish pod, woven elastic strap, and a clasp you set once.",
                    modifier = Modifier.padding(top = 10.dp, bottom = 28.dp),
                    style = Body.copy(color = Onyx.mute),
                )
                PrimaryButton("Set up my Life-W", onClick = onContinue)
            }
        }
    }
}

/**
 * Full-screen sign-in used outside the first-run flow. It relies on the same account state and
 * sign-in call as SignInStep.
 */
@Composable
fun SignInGate(app: OnyxApp) {
    val context = LocalContext.current
    val acc by app.account.state.collectAsState()
    Column(
        Modifier.fillMaxSize().background(Color.Black).padding(28.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Wordmark(30)
        Text("Sign in to LoopLife", modifier = Modifier.padding(top = 28.dp), style = Title.copy(fontSize = 28.sp))
        Text(
            "Your history, teams and Club perks live on your account, so they follow you to any phone.",
            modifier = Modifier.padding(top = 8.dp, bottom = 26.dp),
            style = Body.copy(color = Onyx.mute),
        )
        // The button receives acc.busy, and any account error shows in red below it.
        GoogleSignInButton(acc.busy) { app.account.signInWithGoogle(context as Activity) }
        acc.error?.let {
            Text(it, modifier = Modifier.padding(top = 10.dp), style = Muted.copy(color = Onyx.red))
        }
        Text(
            "By continuing you agree to our privacy policy.",
            modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickable {
                // runCatching keeps a failed launch, such as no app being able to open the page,
                // from crashing the screen.
                runCatching {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/privacy")))
                }
            }.padding(8.dp),
            textAlign = TextAlign.Center,
            style = Muted.copy(fontSize = 12.sp),
        )
    }
}

/**
 * Full-screen activation with the shared form plus a sign-out link for the wrong account.
 */
@Composable
fun ActivationGate(app: OnyxApp) {
    Column(
        Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState()).padding(28.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Wordmark(30)
        Spacer(Modifier.height(28.dp))
        // onDone is empty here, so a successful activation triggers no navigation from this
        // composable.
        ActivationForm(app, "ONE LAST THING", onDone = {})
        Text(
            "Not your account? Sign out",
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp).clickable { app.account.signOut() }.padding(8.dp),
            textAlign = TextAlign.Center,
            style = Muted.copy(fontSize = 12.sp),
        )
    }
}

/**
 * Shared code entry used by the ACTIVATE step and by ActivationGate. It asks the account to
 * re-check activation on entry. It calls onDone when acc.activated turns true, whether that comes
 * from the check or from a successful activate call.
 */
@Composable
private fun ActivationForm(app: OnyxApp, kicker: String, onDone: () -> Unit) {
    val acc by app.account.state.collectAsState()
    val codeState = rememberSaveable { mutableStateOf("") }
    var code by codeState
    // checking blocks the button while activation runs. error holds whatever message activation
    // returned.
    val checkingState = remember { mutableStateOf(false) }
    var checking by checkingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val scope = rememberCoroutineScope()
    // Runs once per entry. If the check sets acc.activated to true, the effect below calls onDone
    // without any typing.
    LaunchedEffect(Unit) { app.account.checkActivation() }
    LaunchedEffect(acc.activated) { if (acc.activated == true) onDone() }
    // The stored code is already cleaned, so this length equals the code length. The button
    // unlocks only at exactly 12 characters.
    val clean = code.filter { it.isLetterOrDigit() }
    StepHeader(
        kicker, "Activate your Life-W",
        "Enter the code on the card in your box. Each code unlocks LoopLife for one account.",
    )
    // Every edit is cleaned and capped at 12 characters before storage, and any shown error is
    // cleared. Dashes appear only through ActivationCodeDashes.
    OutlinedTextField(
        value = code,
        onValueChange = { v ->
            code = cleanActivationCode(v)
            error = null
        },
        modifier = Modifier.fillMaxWidth(),
        textStyle = Body.copy(color = Onyx.text, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 2.sp),
        label = { Text("Activation code") },
        placeholder = { Text("XXXX-XXXX-XXXX") },
        visualTransformation = ActivationCodeDashes,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Ascii,
        ),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Onyx.text,
            unfocusedTextColor = Onyx.text,
            cursorColor = Onyx.orange,
            focusedBorderColor = Onyx.orange,
            unfocusedBorderColor = Onyx.line,
            focusedLabelColor = Onyx.orange,
        ),
    )
    error?.let {
        Text(it, modifier = Modifier.padding(top = 10.dp), style = Muted.copy(color = Onyx.red))
    }
    Spacer(Modifier.height(20.dp))
    // While checking, the label changes and clicks are ignored.
    PrimaryButton(if (checking) "Checking…" else "Activate", enabled = clean.length == 12 && !checking) {
        checking = true
        scope.launch {
            // A null result clears the message and any string is shown in red. checking is reset
            // once the call returns either way.
            redeemActivation(app, codeState, errorState, checkingState)
        }
    }
    Text(
        "Lost your card? Message us with your order number and we'll help.",
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
        textAlign = TextAlign.Center,
        style = Muted.copy(fontSize = 12.sp),
    )
}

/**
 * Sends the typed activation code to the account, stores the returned message as the error, then
 * clears busy.
 */
private suspend fun redeemActivation(
    app: OnyxApp,
    code: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    error.value = app.account.redeemActivationCode(code.value)
    busy.value = false
}

/** Keeps only A–Z and 0–9, upper-cased, at most 12 characters. */
private fun cleanActivationCode(s: String): String =
    s.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }.take(12)

/**
 * Advances as soon as acc.signedIn is true, so a user who is already signed in moves straight past
 * this step.
 */
@Composable
private fun SignInStep(app: OnyxApp, onDone: () -> Unit) {
    val context = LocalContext.current
    val acc by app.account.state.collectAsState()
    LaunchedEffect(acc.signedIn) { if (acc.signedIn) onDone() }
    StepHeader(
        "STEP 1 OF 5", "Create your account",
        "Your history, teams and Club perks live on your account, so they follow you to any phone.",
    )
    GoogleSignInButton(acc.busy) { app.account.signInWithGoogle(context as Activity) }
    acc.error?.let {
        Text(it, modifier = Modifier.padding(top = 10.dp), style = Muted.copy(color = Onyx.red))
    }
    Text(
        "By continuing you agree to our privacy policy.",
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp).clickable {
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/privacy")))
            }
        }.padding(8.dp),
        textAlign = TextAlign.Center,
        style = Muted.copy(fontSize = 12.sp),
    )
}

/**
 * Charging instructions shown as numbered rows. The button only advances; nothing here checks that
 * the band was actually charged.
 */
@Composable
private fun WakeStep(onDone: () -> Unit) {
    StepHeader(
        "BEFORE YOU START", "Wake up your Life-W",
        "A quick charge switches the band on so your phone can find it later.",
    )
    // Rows after the first get 12 dp of top spacing, and each circle shows its list index plus
    // one.
    listOf(
        "Plug your Life-W into its charger.",
        "Leave it on charge for 10 seconds.",
        "Take it off the charger.",
    ).forEachIndexed { i, line ->
        Row(Modifier.padding(top = if (i == 0) 0.dp else 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(28.dp).background(Onyx.card2, CircleShape), contentAlignment = Alignment.Center) {
                Text("${i + 1}", style = Body.copy(fontWeight = FontWeight.ExtraBold))
            }
            Text(line, modifier = Modifier.padding(start = 12.dp), style = Body)
        }
    }
    Spacer(Modifier.height(24.dp))
    PrimaryButton("Done, it's off the charger", onClick = onDone)
}

/**
 * Collects a display name and a city. Both are hoisted into OnboardingFlow, so the values survive
 * moving between steps.
 */
@Composable
private fun AboutStep(name: String, onName: (String) -> Unit, city: String?, onCity: (String) -> Unit, onContinue: () -> Unit) {
    StepHeader("STEP 3 OF 5", "About you", "This is how teammates will see you.")
    Field("Your name", name, onName, KeyboardType.Text, Modifier.fillMaxWidth())
    Text("City", modifier = Modifier.padding(top = 18.dp, bottom = 8.dp), style = Muted)
    // Selecting a chip sets the city; until then city is null.
    Chips(PAKISTAN_CITIES, city, onCity)
    Spacer(Modifier.height(24.dp))
    // Continue needs a non-blank name and a chosen city.
    PrimaryButton("Continue", enabled = name.isNotBlank() && city != null, onClick = onContinue)
}

/**
 * Saves the form's name and city as the account store's profile.
 */
private suspend fun saveProfileFromForm(
    store: AccountStore,
    name: MutableState<String>,
    city: MutableState<String?>,
) {
    // Only the name is trimmed; the city goes through as chosen.
    store.saveProfile(name.value.trim(), city.value)
}

/**
 * Gender chips plus three numeric fields, with all values hoisted into OnboardingFlow.
 */
@Composable
private fun BodyStep(
    male: Boolean, onMale: (Boolean) -> Unit,
    age: String, onAge: (String) -> Unit,
    height: String, onHeight: (String) -> Unit,
    weight: String, onWeight: (String) -> Unit,
    onContinue: () -> Unit,
) {
    StepHeader("STEP 4 OF 5", "Your body", "Your band uses these for calories, heart-rate zones and recovery.")
    // The chip labels map back to a Boolean, so tapping "Female" passes false.
    Chips(listOf("Male", "Female"), if (male) "Male" else "Female", { onMale(it == "Male") })
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 14.dp)) {
        Field("Age", age, onAge, KeyboardType.Number, Modifier.weight(1f), "yrs")
        Field("Height", height, onHeight, KeyboardType.Number, Modifier.weight(1f), "cm")
        Field("Weight", weight, onWeight, KeyboardType.Number, Modifier.weight(1f), "kg")
    }
    // Each field must parse and sit in its range: age "9" fails and "25" passes, height needs
    // 100–230 and weight 25–250. Blank text parses to null and keeps the button off.
    val ok = age.toIntOrNull()?.let { it in 10..100 } == true &&
        height.toIntOrNull()?.let { it in 100..230 } == true &&
        weight.toIntOrNull()?.let { it in 25..250 } == true
    Spacer(Modifier.height(24.dp))
    PrimaryButton("Continue", enabled = ok, onClick = onContinue)
}

@Composable
private fun DayStep(steps: Int?, onSteps: (Int) -> Unit, onContinue: () -> Unit) {
    StepHeader(
        "STEP 5 OF 5", "Your usual day",
        "Roughly how many steps do you walk on a normal day? We compare your workouts with this until your band has a week of data.",
    )
    // Each range label carries one representative count, and that count is what gets stored;
    // "3,000–6,000" stores 4500.
    val options = listOf(
        2000 to "Under 3,000",
        4500 to "3,000–6,000",
        8000 to "6,000–10,000",
        12000 to "Over 10,000",
    )
    // A stored count that matches no option, such as 5000, highlights no chip. A tapped label is
    // mapped back to its count.
    Chips(options.map { it.second }, options.firstOrNull { it.first == steps }?.second, { label ->
        onSteps(options.first { it.second == label }.first)
    })
    Spacer(Modifier.height(24.dp))
    // Continue needs only a non-null count, so a value from settings that matches no chip still
    // allows it.
    PrimaryButton("Continue", enabled = steps != null, onClick = onContinue)
}

/**
 * Requests Bluetooth permission, scans, picks the strongest band after a short wait and connects
 * when the user taps. The step finishes through onPaired once the connection reports CONNECTED.
 */
@Composable
private fun PairStep(app: OnyxApp, permissionsGranted: Boolean, requestPermissions: () -> Unit, onPaired: () -> Unit) {
    val band by app.band.state.collectAsState()
    var picked by remember { mutableStateOf<FoundBand?>(null) }
    var connecting by remember { mutableStateOf(false) }
    // Incrementing scanRound restarts both scan effects; this is how Search again works.
    var scanRound by remember { mutableIntStateOf(0) }

    // Asks once on entry; the button below lets the user ask again.
    LaunchedEffect(Unit) { if (!permissionsGranted) requestPermissions() }
    // Reruns when permission arrives or a new round starts, clearing any earlier pick and attempt
    // before scanning again.
    LaunchedEffect(permissionsGranted, scanRound) {
        if (!permissionsGranted) return@LaunchedEffect
        picked = null
        connecting = false
        app.band.startScan()
    }
    // Give the scan a moment to collect bands, then pick the strongest signal.
    LaunchedEffect(band.found.isNotEmpty(), scanRound) {
        // Runs when the found list first becomes non-empty or a new round starts. It is skipped if
        // a band is already picked.
        if (band.found.isEmpty() || picked != null) return@LaunchedEffect
        delay(2000)
        // Reads live state rather than the captured band, so bands found during the 2 s wait
        // count; rssi -70 against -55 picks the -55 band. If a key changes during the wait, the
        // effect is cancelled and nothing is picked.
        picked = app.band.state.value.found.maxByOrNull { it.rssi }
        app.band.stopScan()
    }
    // Only a connection this screen started counts. The 600 ms pause lets "Paired." show before
    // the flow finishes.
    LaunchedEffect(band.conn) {
        if (connecting && band.conn == ConnState.CONNECTED) {
            delay(600)
            onPaired()
        }
    }

    StepHeader(
        "LAST STEP", "Pair your Life-W",
        "Turn your band on and hold it next to your phone. Make sure it isn't connected to another app.",
    )
    // The first match wins: permission outranks everything, and an active attempt's states outrank
    // scan states. An empty band.message falls back to fixed text.
    val status = when {
        !permissionsGranted -> "Allow Bluetooth so your phone can find the band."
        connecting && band.conn == ConnState.ERROR -> band.message.ifEmpty { "Couldn't connect." }
        connecting && band.conn == ConnState.CONNECTED -> "Paired."
        connecting -> "Pairing… keep the band close."
        picked != null -> "Life-W found nearby."
        band.conn == ConnState.SCANNING -> "Looking for your Life-W…"
        band.conn == ConnState.ERROR -> band.message.ifEmpty { "Bluetooth problem." }
        else -> "No Life-W found. Make sure it's charged, and not connected to another phone or app (turn Bluetooth off on the other phone)."
    }
    Row(
        Modifier.fillMaxWidth()
            .background(Onyx.card, RoundedCornerShape(14.dp))
            .border(1.dp, Onyx.line, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot turns green and fully opaque once a band is picked, and stays dim orange while
        // searching.
        val dotAlpha by animateFloatAsState(if (picked != null) 1f else 0.35f, tween(500), label = "dot")
        Box(
            Modifier.size(10.dp).alpha(dotAlpha)
                .background(if (picked != null) Onyx.green else Onyx.orange, CircleShape),
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(if (picked != null) "Life-W" else "Searching", style = H2.copy(fontSize = 15.sp))
            Text(status, style = Muted)
        }
    }
    Spacer(Modifier.height(20.dp))
    // Buttons follow the same priority. Permission comes first, then Pair or Try again while a
    // band is picked and no attempt is running or the last one failed. Search again appears only
    // when idle with nothing picked and no scan running.
    if (!permissionsGranted) {
        PrimaryButton("Allow Bluetooth", onClick = requestPermissions)
    } else if (picked != null && (!connecting || band.conn == ConnState.ERROR)) {
        PrimaryButton(if (connecting) "Try again" else "Pair this band") {
            connecting = true
            // Connects to the picked band's address; the effect above finishes the flow once it
            // reports CONNECTED.
            app.band.connect(picked!!.address)
        }
    } else if (!connecting && band.conn != ConnState.SCANNING && picked == null) {
        PrimaryButton("Search again") { scanRound++ }
    }
}

/**
 * Kicker, title and subtitle with the spacing every step shares.
 */
@Composable
private fun StepHeader(kicker: String, title: String, subtitle: String) {
    Text(kicker, style = Kicker.copy(letterSpacing = 2.sp))
    Text(title, modifier = Modifier.padding(top = 6.dp), style = Title.copy(fontSize = 28.sp))
    Text(subtitle, modifier = Modifier.padding(top = 8.dp, bottom = 22.dp), style = Body.copy(color = Onyx.mute))
}

@Composable
private fun PrimaryButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Disabled buttons are drawn at 30% opacity and ignore clicks.
    Box(
        Modifier.fillMaxWidth().height(54.dp)
            .background(if (enabled) Onyx.orange else Onyx.orange.copy(alpha = 0.3f), CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, style = Body.copy(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold))
    }
}

/** Two-per-row selectable options. */
@Composable
private fun Chips(options: List<String>, selected: String?, onSelect: (String) -> Unit) {
    // Options are laid out two per row in order, so five options give rows of 2, 2 and 1.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (row in options.chunked(2)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (option in row) {
                    // Selection is by string equality, so a null selected value highlights
                    // nothing.
                    val isSelected = option == selected
                    Text(
                        option,
                        modifier = Modifier.weight(1f)
                            .background(if (isSelected) Onyx.orange else Onyx.card2, RoundedCornerShape(12.dp))
                            .border(1.dp, if (isSelected) Onyx.orange else Onyx.line, RoundedCornerShape(12.dp))
                            .clickable { onSelect(option) }
                            .padding(vertical = 13.dp),
                        textAlign = TextAlign.Center,
                        style = Body.copy(
                            color = if (isSelected) Color.White else Onyx.text,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        ),
                    )
                }
                // A lone last option takes half the width, matching the rows above it.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun Field(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    keyboardType: KeyboardType,
    modifier: Modifier,
    suffix: String? = null,
) {
    // Number fields keep only digits, at most three, so "1a80" becomes "180". Other fields are cut
    // to 40 characters.
    OutlinedTextField(
        value = value,
        onValueChange = {
            onChange(if (keyboardType == KeyboardType.Number) it.filter(Char::isDigit).take(3) else it.take(40))
        },
        modifier = modifier,
        label = { Text(label) },
        suffix = if (suffix == null) null else {
            { Text(suffix, style = Muted.copy(fontSize = 11.sp)) }
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Onyx.text,
            unfocusedTextColor = Onyx.text,
            cursorColor = Onyx.orange,
            focusedBorderColor = Onyx.orange,
            unfocusedBorderColor = Onyx.line,
            focusedLabelColor = Onyx.orange,
        ),
    )
}
