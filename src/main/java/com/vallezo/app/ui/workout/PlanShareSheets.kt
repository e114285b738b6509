/*
 * Two bottom-sheet screens for exchanging workout plans through the signed-in account by short
 * codes. JoinPlanSheet looks up a code through app.account.plans, shows the plan it finds, and
 * copies its templates into the local workout data. SharePlanSheet publishes one local template
 * under a new code and lists the codes the user already has, each of which can be sent or stopped.
 * Both sheets show only a sign-in prompt while the account is signed out. All network calls run in
 * the sheet's coroutine scope, and failures become toasts built by message.
 */
package com.vallezo.app.ui.workout

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ReceivedPlan
import com.vallezo.app.data.account.SharedPlan
import com.vallezo.app.data.workout.PlanPayload
import com.vallezo.app.data.workout.Template
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.bigNum
import com.vallezo.app.ui.body
import com.vallezo.app.ui.h2
import com.vallezo.app.ui.kicker
import com.vallezo.app.ui.muted
import com.vallezo.app.ui.title
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

// ---------- join (import) ----------

@Composable
fun JoinPlanSheet(app: OnyxApp, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val account by app.account.state.collectAsState()

    // Returning here skips every later remember call. The sheet cannot reach its code entry or
    // plan preview until account state reports a signed-in user.
    if (!account.signedIn) { NeedsAccount("Join a plan"); return }

    // The state holders are kept as values as well, for the lookup that fills them.
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val lookingState = remember { mutableStateOf(false) }
    var looking by lookingState
    // Holds the lookup result. While it is null the sheet shows code entry; once set, it shows the
    // plan preview. Setting it back to null returns to entry and keeps the typed code.
    val foundState = remember { mutableStateOf<Pair<ReceivedPlan, PlanPayload>?>(null) }
    var found by foundState
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp).padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val f = found
        if (f == null) {
            Text("Join a plan", style = title.copy(fontSize = 22.sp))
            Text("Enter the code a friend or coach sent you.", style = muted)
            // Each edit is normalised: typing "ab-12cd9" becomes "AB-12CD9", then "AB12CD9" after
            // the filter, then "AB12CD" after take(6).
            OutlinedTextField(
                value = code,
                // codes are at most six letters or digits, upper case
                onValueChange = { code = it.uppercase(Locale.ROOT).filter { c -> c.isLetterOrDigit() }.take(6) },
                modifier = Modifier.fillMaxWidth(),
                textStyle = h2.copy(letterSpacing = 4.sp),
                label = PlanShareSheetsComposables.planCodeLabel,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                singleLine = true,
            )
            WideButton(if (looking) "Looking…" else "Find plan") {
                // The input is capped at six characters, so this check passes only for a complete
                // six-character code. The looking flag drops taps while a lookup is still running.
                if (!looking && code.length >= 6) {
                    looking = true
                    // JoinPlanReceive turns any failure into a toast instead of a crash. A plan
                    // that decodes replaces the entry form with the preview on the next
                    // recomposition, and looking is cleared after either outcome, so the button
                    // becomes usable again even after a failed lookup.
                    scope.launch(block = JoinPlanReceive(app, codeState, ctx, foundState, lookingState))
                }
            }
        } else {
            val (plan, payload) = f
            // A blank owner name drops the suffix entirely, so the kicker reads just "PLAN".
            val from = if (plan.ownerName.isNotBlank()) " FROM " + plan.ownerName.uppercase(Locale.ROOT) else ""
            Text("PLAN$from", style = kicker)
            Text(plan.name, style = title.copy(fontSize = 22.sp))
            for (t in payload.templates) {
                Column(Modifier.fillMaxWidth().background(Onyx.card, RoundedCornerShape(12.dp)).padding(12.dp)) {
                    Text(t.name, style = body.copy(fontWeight = FontWeight.Bold))
                    // Exercise names come first from the exercises carried in the payload. Only
                    // ids missing from the payload fall back to the local workouts lookup.
                    val names = t.exercises.joinToString(", ") { wex ->
                        payload.exercises.firstOrNull { it.id == wex.exerciseId }?.name
                            ?: app.workouts.exercise(wex.exerciseId).name
                    }
                    Text(names, style = muted)
                }
            }
            Text("You get your own copy. Edit it however you like; it won't change theirs.", style = muted)
            WideButton(if (payload.templates.size == 1) "Add to My Templates"
                       else "Add ${payload.templates.size} templates") {
                // importPlan returns how many templates it added, and that count picks the
                // singular or plural toast. The sheet closes straight after, with no await or
                // error handling around the import.
                val n = app.workouts.importPlan(payload, plan.ownerName)
                Toast.makeText(ctx, if (n == 1) "Added to My Templates" else "Added $n templates to My Templates",
                    Toast.LENGTH_SHORT).show()
                onClose()
            }
            WideButton("Back", Modifier, Onyx.card, Onyx.text) { found = null }
        }
    }
}

// ---------- share (from My Plans) ----------

@Composable
fun SharePlanSheet(app: OnyxApp, templateId: String? = null, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val account by app.account.state.collectAsState()
    if (!account.signedIn) { NeedsAccount("Share a plan"); return }

    val db by app.workouts.db.collectAsState()
    val templates = db.templates
    // The initial selection is the requested templateId, or else the first template. remember
    // keeps this value across recompositions, so if templates arrive only after the first
    // composition, selected stays null until the user taps a row.
    var selected by remember { mutableStateOf(templateId ?: templates.firstOrNull()?.id) }
    // This takes the profile name's text before the first space. A blank name, or one starting
    // with a space, gives an empty first piece, which takeIf turns into null.
    val firstName = account.profile?.name?.split(" ")?.firstOrNull()?.takeIf { it.isNotBlank() }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val resultState = remember { mutableStateOf<SharedPlan?>(null) }
    var result by resultState
    val mineState = remember { mutableStateOf<List<SharedPlan>>(emptyList()) }
    var mine by mineState

    // The Unit key makes the user's code list load once when the sheet enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { reloadSharePlan(app, mineState) }

    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp).padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val r = result
        if (r != null) {
            Text("PLAN SHARED", style = kicker)
            Text(r.name, style = title.copy(fontSize = 22.sp))
            Text("Friends enter this code in Strength Training → Join plan to get their own copy.", style = muted)
            CodeBox(r.code)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Box(Modifier.weight(1f)) {
                    WideButton("Send code") { sendCode(ctx, r) }
                }
                Box(Modifier.weight(1f)) {
                    WideButton("Copy", Modifier, Onyx.card, Onyx.text) { copy(ctx, r.code) }
                }
            }
            WideButton("Done", Modifier, Onyx.card, Onyx.text) { onClose() }
        } else {
            Text("Share a plan", style = title.copy(fontSize = 22.sp))
            Text("Pick a template. Friends get their own copy; changes you make later won't reach them.", style = muted)
            if (templates.isEmpty()) {
                Text("You have no templates yet. Create one or save a starter first.",
                    style = body.copy(color = Onyx.orange))
            } else {
                for (t in templates) {
                    val isSelected = t.id == selected
                    Row(
                        Modifier.fillMaxWidth()
                            .background(if (isSelected) Onyx.orangeDim else Onyx.card, RoundedCornerShape(12.dp))
                            .border(1.dp, if (isSelected) Onyx.orange else Onyx.card, RoundedCornerShape(12.dp))
                            .clickable { selected = t.id }
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = isSelected,
                            onClick = { selected = t.id },
                            colors = RadioButtonDefaults.colors(selectedColor = Onyx.orange)
                        )
                        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                            Text(t.name, style = body.copy(fontWeight = FontWeight.Bold))
                            Text(t.exercises.joinToString(", ") { app.workouts.exercise(it.exerciseId).name },
                                maxLines = 1, style = muted)
                        }
                    }
                }
                // chosen is null when nothing is selected or the selected id is no longer among
                // the templates. In that case the button label asks for a pick and taps do
                // nothing.
                val chosen = templates.firstOrNull { it.id == selected }
                WideButton(when {
                    busy -> "Creating code…"
                    chosen == null -> "Pick a template"
                    else -> "Share “${sharePlanName(firstName, chosen)}”"
                }) {
                    if (!busy && chosen != null) {
                        busy = true
                        // On success the new SharedPlan switches the sheet to the code display,
                        // and the list is reloaded so it includes the new code. busy is cleared
                        // after either outcome.
                        scope.launch(block = SharePlanCreate(app, chosen, firstName, resultState, mineState, ctx, busyState))
                    }
                }
            }
            // The list is hidden both when the user has no codes and when loading failed, because
            // reload maps failure to an empty list.
            if (mine.isNotEmpty()) {
                Text("YOUR CODES", Modifier.padding(top = 8.dp), style = kicker.copy(color = Onyx.mute))
                for (p in mine) {
                    Row(
                        Modifier.fillMaxWidth().background(Onyx.card, RoundedCornerShape(12.dp)).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(p.name, style = body.copy(fontWeight = FontWeight.Bold))
                            Text(p.code, style = muted.copy(letterSpacing = 2.sp))
                        }
                        Text("Send", Modifier.clickable { sendCode(ctx, p) }.padding(8.dp),
                            style = body.copy(color = Onyx.orange, fontWeight = FontWeight.Bold))
                        Text("Stop", Modifier.clickable {
                            // A failed stop is swallowed, and the list is reloaded either way.
                            // What it then shows depends only on what the server returns.
                            scope.launch(block = SharePlanDelete(app, p, mineState))
                        }.padding(8.dp), style = body.copy(color = Onyx.mute))
                    }
                }
                Text("Stopping a code means new people can't use it. Copies people already have stay theirs.",
                    style = muted.copy(fontSize = 11.sp))
            }
        }
    }
}

/**
 * Shown in place of either sheet while signed out. It has a heading and a sign-in hint, and no
 * action.
 */
@Composable
private fun NeedsAccount(heading: String) {
    Column(
        Modifier.fillMaxWidth().padding(20.dp).padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(heading, style = title.copy(fontSize = 22.sp))
        Text("Sign in from the Account tab first. Plans are shared through your LoopLife account.", style = muted)
    }
}

/**
 * Displays the share code large and centred on a tinted rounded panel.
 */
@Composable
private fun CodeBox(code: String) {
    Box(
        Modifier.fillMaxWidth()
            .background(Onyx.orangeDim, RoundedCornerShape(16.dp))
            .padding(vertical = 22.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(code, style = bigNum.copy(color = Onyx.orange, fontSize = 40.sp, letterSpacing = 8.sp))
    }
}

// ---------- helpers ----------

internal fun Throwable.message(): String =
    when (this) {
        is UnknownHostException, is SocketTimeoutException -> "No internet connection. Try again."
        else -> message ?: "Something went wrong. Try again."
    }

/** Refreshes the user's shared codes; the list falls back to empty when loading fails. */
internal suspend fun reloadSharePlan(app: OnyxApp, mineState: MutableState<List<SharedPlan>>) {
    mineState.value = runCatching { app.account.plans.mine() }.getOrElse { emptyList() }
}

// The shared plan name prefixes the owner's first name, then is cut to 40 characters. With
// first name "A" and template "Push Day" the name is "A's Push Day". A long template name can
// lose its end after the prefix is added.
internal fun sharePlanName(firstName: String?, t: Template): String =
    (if (firstName != null) "$firstName's ${t.name}" else t.name).take(40)

/**
 * The message embeds the plan name and code. Both SharePlanSheet's result view and each row in its
 * code list reuse this helper.
 */
private fun sendCode(ctx: Context, p: SharedPlan) {
    val msg = "Train with my LoopLife plan \"${p.name}\". Open LoopLife → " +
        "Strength Training → Join plan and enter code ${p.code}"
    val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, msg) }
    // Wrapping the send intent in a chooser lets the user pick the receiving app each time.
    // startActivity is called straight on the composable's context.
    ctx.startActivity(Intent.createChooser(send, "Send plan code"))
}

private fun copy(ctx: Context, code: String) {
    // Puts the bare code on the clipboard as a labelled plain-text clip and confirms with a toast.
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("LoopLife plan code", code))
    Toast.makeText(ctx, "Code copied", Toast.LENGTH_SHORT).show()
}
