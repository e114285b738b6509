package com.vallezo.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.ConnState
import com.vallezo.app.data.DemoData
import kotlinx.coroutines.launch

/** "5:42 AM" from minutes past midnight. */
private fun clock(totalMin: Int): String {
  // Splits minutes past midnight into hour and minute and maps the hour onto a 12-hour clock,
  // where both 0 and 12 display as 12. For example, 345 gives h=5, m=45 and "5:45 AM"; 780 gives
  // h=13, m=0 and "1:00 PM"; 0 gives "12:00 AM". Minutes are zero-padded to two digits.
  val h = totalMin / 60
  val m = totalMin % 60
  return String.format("%d:%02d %s", if (h % 12 == 0) 12 else h % 12, m, if (h < 12) "AM" else "PM")
}

/**
 * Reads the stored settings, band state and account state as Compose state, so the screen
 * recomposes whenever any of them emits. Profile edits are held in local drafts that only the Save
 * button validates and hands to the band. Interval and usual-day choices are applied immediately
 * on tap, without a Save step.
 */
@Composable
fun AccountScreen(app: OnyxApp, onBack: () -> Unit) {
  val context = LocalContext.current
  val settings by app.store.settings.collectAsState()
  val bandState by app.band.state.collectAsState()
  // Keyed on the stored value, so whenever that value changes the draft is rebuilt from it and any
  // unsaved edit is discarded. The same rule applies to the drafts below.
  var male by remember(settings.profileMale) { mutableStateOf(settings.profileMale) }
  // Drafts are strings so a field can be empty or half-typed; they are parsed to numbers only when
  // Save is pressed.
  var age by remember(settings.profileAge) { mutableStateOf(settings.profileAge.toString()) }
  var heightCm by remember(settings.profileHeightCm) {
    mutableStateOf(settings.profileHeightCm.toString())
  }
  var weightKg by remember(settings.profileWeightKg) {
    mutableStateOf(settings.profileWeightKg.toString())
  }
  var stepGoal by remember(settings.stepGoal) { mutableStateOf(settings.stepGoal.toString()) }
  val accountState by app.account.state.collectAsState()
  // Not keyed on any settings value. AccountCard's callback opens it, and the setup screen's
  // callback closes it.
  var setupOpen by remember { mutableStateOf(false) }
  // The early return swaps out the whole screen while setup is open. The remembered drafts above
  // are still composed on this path, so they keep their values when the user returns.
  if (setupOpen) {
    val profile = accountState.profile
    // Runs as first-time setup until the profile has been onboarded.
    ProfileSetupScreen(
      app,
      profile == null || !profile.onboarded,
      { setupOpen = false },
    )
    return
  }

  Column(
    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(14.dp),
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Icon(
        OnyxIcons.back,
        "Back",
        Modifier.padding(end = 8.dp).size(34.dp).clickable(onClick = onBack),
        tint = Onyx.mute,
      )
      Column(Modifier.weight(1f)) {
        Text("YOUR ACCOUNT", style = kicker)
        Text("Profile & settings", style = title)
      }
    }

    AccountCard(app, { setupOpen = true })

    OnyxCard {
      Text("Band", style = h2)
      // The battery suffix appears only when a battery level is known. For example, 82 gives
      // "Connected · 82% battery"; a null level gives just "Connected".
      val connected = bandState.conn == ConnState.CONNECTED
      Text(
        if (connected) "Connected" + (bandState.battery?.let { " · ${it}% battery" }.orEmpty())
        else "Not connected",
        style = muted,
      )
    }

    OnyxCard {
      Text("Automatic measurements", style = h2)
      Text(
        "Choose how often the band measures heart rate, stress and blood pressure.",
        style = muted,
      )
      Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(if (settings.autoEnabled) "Enabled" else "Paused", Modifier.weight(1f), style = body)
        // The checked value comes from settings.autoEnabled, so the switch moves only when the
        // stored setting changes, not from the tap alone. Toggling keeps the current interval and
        // changes only the enabled flag.
        Switch(
          settings.autoEnabled,
          onCheckedChange = { app.band.setAutoMeasure(it, settings.autoIntervalMin) },
          colors = SwitchDefaults.colors(checkedTrackColor = Onyx.orange),
        )
      }
      if (settings.autoEnabled) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          // A chip is highlighted only on an exact match. A stored interval other than 10, 30 or
          // 60 leaves none highlighted. Tapping a chip always sends enabled=true along with that
          // interval.
          for (minutes in listOf(10, 30, 60)) {
            val selected = settings.autoIntervalMin == minutes
            Text(
              "${minutes} min",
              Modifier
                .weight(1f)
                .background(if (selected) Onyx.orange else Onyx.card2, CircleShape)
                .clickable { app.band.setAutoMeasure(true, minutes) }
                .padding(vertical = 10.dp),
              textAlign = TextAlign.Center,
              style = body.copy(color = Onyx.text, fontWeight = FontWeight.Bold),
            )
          }
        }
      }
      Text("More frequent checks can use more battery.", style = muted.copy(fontSize = 11.sp))
    }

    OnyxCard {
      Text("Body profile", style = h2)
      Text("Used by the band for activity and calorie estimates.", style = muted)
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Pairs true with "Male" and false with "Female". A tap changes only the local draft until
        // Save is pressed.
        for ((sex, label) in listOf(true to "Male", false to "Female")) {
          val selected = male == sex
          Text(
            label,
            modifier = Modifier
              .weight(1f)
              .background(if (selected) Onyx.orange else Onyx.card2, RoundedCornerShape(10.dp))
              .clickable { male = sex }
              .padding(vertical = 10.dp),
            textAlign = TextAlign.Center,
            style = body.copy(color = Onyx.text),
          )
        }
      }
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ProfileField("Age", age, { age = it }, "years", Modifier.weight(1f))
        ProfileField("Height", heightCm, { heightCm = it }, "cm", Modifier.weight(1f))
        ProfileField("Weight", weightKg, { weightKg = it }, "kg", Modifier.weight(1f))
      }
      ProfileField(
        "Daily step goal", stepGoal, { stepGoal = it }, "steps",
        modifier = Modifier.fillMaxWidth(),
      )
      Spacer(Modifier.height(2.dp))
      // Each value must parse and fall within its range, or the whole save is rejected with one
      // toast. For example, age "4", an empty height, or a step goal of 150000 all fail.
      // ProfileField allows up to six digits, so values above 100000 can be typed but never pass.
      Button(
        onClick = {
          val parsedAge = age.toIntOrNull()
          val parsedHeight = heightCm.toIntOrNull()
          val parsedWeight = weightKg.toIntOrNull()
          val parsedGoal = stepGoal.toIntOrNull()
          if (parsedAge == null || parsedAge !in 5..100 ||
            parsedHeight == null || parsedHeight !in 80..250 ||
            parsedWeight == null || parsedWeight !in 20..300 ||
            parsedGoal == null || parsedGoal !in 1000..100000
          ) {
            Toast.makeText(
              context,
              "Check age, height, weight and step goal values.",
              Toast.LENGTH_LONG,
            ).show()
          } else {
            // Only reached when all four values parsed, so the non-null numbers are passed
            // straight through with the current sex draft.
            app.band.setUserProfile(male, parsedAge, parsedHeight, parsedWeight, parsedGoal)
            // Chosen from the connection state at the moment of the click. It only changes the
            // toast wording; the same setUserProfile call runs either way.
            val bandName =
              if (bandState.conn == ConnState.CONNECTED) " and sent to your band"
              else "; it will sync when your band connects"
            Toast.makeText(context, "Profile saved$bandName.", Toast.LENGTH_LONG).show()
          }
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = Onyx.orange),
        content = AccountScreenComposables.saveBodyProfileButton,
      )
    }

    OnyxCard {
      Text("Your usual day", style = h2)
      Text(
        "Roughly how many steps do you walk on a normal day? Cardio intensity compares your sessions with this.",
        style = muted,
      )
      // chunked(1) puts each pair in its own single-item row, so every option fills the full
      // width. The value stored is the representative number on the left, not the label text.
      for (row in listOf(2000 to "Under 3,000", 4500 to "3,000–6,000",
                         8000 to "6,000–10,000", 12000 to "Over 10,000").chunked(1)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          for ((value, label) in row) {
            // Matches the stored value exactly, so for example 4500 highlights "3,000–6,000". A
            // stored number not in this list highlights nothing.
            val selected = settings.typicalSteps == value
            Text(
              label,
              modifier = Modifier
                .weight(1f)
                .background(if (selected) Onyx.orange else Onyx.card2, RoundedCornerShape(10.dp))
                .clickable { app.store.updateSettings { s -> s.copy(typicalSteps = value) } }
                .padding(vertical = 10.dp),
              textAlign = TextAlign.Center,
              style = body.copy(color = if (selected) Onyx.black else Onyx.text),
            )
          }
        }
      }
      // After a week of band step counts, their average is used instead of the choice above.
      val health by app.store.data.collectAsState()
      // Recomputed only when the health data object changes, not on every recomposition. It
      // returns the average and the number of days it covers.
      val (recentAvg, recentDays) = remember(health) { health.recentStepAverage() }
      Text(
        when {
          // %,.0f rounds the average and groups thousands. For example, 3 days at 6543.2 gives
          // "6,543 steps a day over 3 days", and exactly 1 day uses the singular "day".
          recentDays >= 7 -> "Your band's average is %,.0f steps a day, so that's what we use now.".format(recentAvg)
          recentDays > 0 -> "Your band's average so far: %,.0f steps a day over $recentDays day${if (recentDays == 1) "" else "s"}. After a week of wear we switch to it fully.".format(recentAvg)
          else -> "Once your band has a week of steps, we use its average instead."
        },
        style = muted.copy(fontSize = 11.sp),
      )
    }
    Text(
      "These settings are stored on this phone and sent to the band when connected.",
      style = muted.copy(fontSize = 11.sp),
    )
    // Root watches this counter and runs the onboarding flow again when it goes up.
    Button(
      onClick = { app.replayOnboarding.value++ },
      modifier = Modifier.fillMaxWidth(),
      colors = ButtonDefaults.buttonColors(containerColor = Onyx.card2, contentColor = Onyx.text),
      content = AccountScreenComposables.replayOnboardingButton,
    )
    Button(
      onClick = { DemoData.load(app) },
      modifier = Modifier.fillMaxWidth(),
      colors = ButtonDefaults.buttonColors(containerColor = Onyx.card2),
      content = AccountScreenComposables.loadDemoDataButton,
    )
    Text(
      "Privacy policy",
      style = body.copy(color = Onyx.mute),
      modifier = Modifier
        .padding(top = 8.dp)
        .clickable { openPrivacyPolicy(context) }
        .padding(vertical = 8.dp),
    )
    // The delete link is shown only while signed in.
    if (accountState.signedIn) DeleteAccountRow(app)
    Spacer(Modifier.height(12.dp))
  }
}

/**
 * Erase the account: a red text link, a confirm dialog, then the deletion.
 */
@Composable
private fun DeleteAccountRow(app: OnyxApp) {
  // working stays true during the deletion call. While it does, the dialog cannot be dismissed and
  // both buttons are disabled, which prevents a second concurrent call.
  val context = LocalContext.current
  // This scope is cancelled when the composable leaves composition, and an unfinished deletion
  // coroutine is cancelled with it.
  val scope = rememberCoroutineScope()
  var confirming by remember { mutableStateOf(false) }
  var working by remember { mutableStateOf(false) }
  Text(
    "Delete account",
    style = body.copy(color = Onyx.red),
    modifier = Modifier
      .padding(top = 8.dp)
      .clickable { confirming = true }
      .padding(vertical = 8.dp),
  )
  if (confirming) AlertDialog(
    onDismissRequest = { if (!working) confirming = false },
    title = AccountScreenComposables.deleteAccountTitle,
    text = AccountScreenComposables.deleteAccountMessage,
    confirmButton = {
      TextButton(
        enabled = !working,
        onClick = {
          working = true
          scope.launch {
            // A null result is treated as success and shows the confirmation text; any non-null
            // string is shown to the user as the message.
            val error = app.account.deleteAccount()
            // Both flags are reset after the call, whatever its result, so the dialog closes on
            // failure as well as on success.
            working = false
            confirming = false
            Toast.makeText(
              context,
              error ?: "Your account has been deleted.",
              Toast.LENGTH_LONG,
            ).show()
          }
        },
      ) { Text(if (working) "Deleting…" else "Delete", color = Onyx.red) }
    },
    dismissButton = {
      TextButton(
        enabled = !working,
        onClick = { confirming = false },
        content = AccountScreenComposables.cancelButton,
      )
    },
  )
}

@Composable
private fun ProfileField(label: String, value: String, onChange: (String) -> Unit, suffix: String, modifier: Modifier = Modifier) {
  OutlinedTextField(
    value = value,
    // Digits only, at most six of them.
    onValueChange = { onChange(it.filter(Char::isDigit).take(6)) },
    label = { Text(label) },
    suffix = { Text(suffix, style = muted.copy(fontSize = 11.sp)) },
    singleLine = true,
    modifier = modifier,
  )
}

private fun openPrivacyPolicy(context: Context) {
  // Any exception from starting the view activity is swallowed, for example when no app can handle
  // the link. In that case the tap does nothing instead of crashing the screen.
  runCatching {
    context.startActivity(
      Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy")),
    )
  }
}
