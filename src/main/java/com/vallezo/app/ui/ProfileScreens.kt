/*
 * The account card and the profile setup screen. AccountCard shows the signed-out sign-in prompt
 * or the signed-in profile summary inside one card. ProfileSetupScreen edits the name, city, home
 * gym, sharing choice and photo; the photo is taken with the camera or picked from the gallery,
 * decoded off the main thread, and uploaded with the rest of the profile only when Save is pressed.
 */
package com.vallezo.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.PAKISTAN_CITIES
import com.vallezo.app.ui.workout.LetterTile
import com.vallezo.app.ui.workout.WideButton
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The account card: the sign-in prompt when signed out, the profile summary when signed in. */
@Composable
fun AccountCard(app: OnyxApp, onEdit: () -> Unit) {
    val context = LocalContext.current
    val acc = app.account.state.collectAsState()
    val profile = acc.value.profile
    // Read again whenever the profile changes, so a photo saved from the setup screen shows.
    val photo = remember(profile) { app.account.localAvatar() }
    OnyxCard {
        if (!acc.value.signedIn) AccountCardContent(app, context, onEdit, acc)
        else AccountCardDetailsContent(app, photo, profile, acc, onEdit)
    }
}

/** The profile photo in a circle, or the name's first letter when there is no photo. */
@Composable
fun Avatar(photo: Bitmap?, name: String, size: Dp, modifier: Modifier = Modifier) {
    Box(modifier) {
        if (photo != null) {
            Image(
                photo.asImageBitmap(),
                name,
                Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            LetterTile(name, size)
        }
    }
}

/** A wrapping row of chips; the one equal to [selected] is highlighted. */
@Composable
fun FlowChips(options: List<String>, selected: String, onPick: (String) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FlowChipsContent(options, selected, onPick)
    }
}

/**
 * Name, city, home gym, sharing and photo. The fields start from the cached profile; nothing is
 * sent until Save, which stores the new photo (if any) and then the profile, and calls [onDone]
 * on success. [onDone] also closes the screen from the back arrow without saving.
 */
@Composable
fun ProfileSetupScreen(app: OnyxApp, firstTime: Boolean, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val profile = remember { app.account.state.value.profile }
    val newPhoto = remember { mutableStateOf<Bitmap?>(null) }
    val name = remember { mutableStateOf(profile?.name.orEmpty()) }
    val city = remember { mutableStateOf(profile?.city.orEmpty()) }
    val gym = remember { mutableStateOf(profile?.homeGym.orEmpty()) }
    val share = remember { mutableStateOf(profile?.shareWorkouts ?: true) }
    val saving = remember { mutableStateOf(false) }
    // True while a taken or picked photo is being decoded; Save waits for it.
    val loadingPhoto = remember { mutableStateOf(false) }
    val savedPhoto = remember { app.account.localAvatar() }
    // The camera writes its picture to this cache file, shared through the app's FileProvider.
    val cameraUri = remember { cameraTarget(context) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        onPhotoPicked(cameraUri, scope, context, newPhoto, loadingPhoto, ok)
    }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // A null Uri means the picker was closed without a choice.
        uri?.let { onPhotoUriResult(scope, context, newPhoto, loadingPhoto, it) }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                OnyxIcons.back,
                "Back",
                Modifier.padding(end = 8.dp).size(34.dp).clickable(onClick = onDone),
                tint = Onyx.mute,
            )
            Column(Modifier.weight(1f)) {
                Text("YOUR PROFILE", style = kicker)
                Text(if (firstTime) "Set up your profile" else "Edit profile", style = title)
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(newPhoto.value ?: savedPhoto, name.value, 72.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                WideButton(
                    "Take photo",
                    containerColor = Onyx.card2,
                    contentColor = Onyx.text,
                    height = 40.dp,
                    onClick = { camera.launch(cameraUri) },
                )
                WideButton(
                    "Choose from gallery",
                    containerColor = Onyx.card2,
                    contentColor = Onyx.text,
                    height = 40.dp,
                    onClick = { gallery.launch("image/*") },
                )
            }
        }
        if (loadingPhoto.value) Text("Loading photo…", style = muted)

        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            label = ProfileScreenComposables.nameLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = city.value,
            // A typed city starts with a capital, as the chip names do.
            onValueChange = { city.value = it.replaceFirstChar { c -> c.uppercase() } },
            label = ProfileScreenComposables.cityLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        FlowChips(PAKISTAN_CITIES, city.value) { city.value = it }
        OutlinedTextField(
            value = gym.value,
            onValueChange = { gym.value = it },
            label = ProfileScreenComposables.homeGymLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        ProfileSetupShareContent(share)

        Spacer(Modifier.height(2.dp))
        // A profile counts as set up once it has a name and a city, so Save needs both.
        WideButton(
            if (saving.value) "Saving…" else "Save",
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving.value && !loadingPhoto.value &&
                name.value.isNotBlank() && city.value.isNotBlank(),
            onClick = {
                saving.value = true
                scope.launch {
                    saveProfileSetup(app, context, onDone, newPhoto, name, city, gym, share, saving)
                }
            },
        )
    }
}

/** Decodes a photo the user chose and holds it as the new photo; a failure shows a toast. */
fun onPhotoUriResult(
    scope: CoroutineScope, context: Context,
    newPhoto: MutableState<Bitmap?>, loadingPhoto: MutableState<Boolean>, uri: Uri,
) {
    loadingPhoto.value = true
    scope.launch {
        val bitmap = loadPhotoOrNull(context, uri)
        loadingPhoto.value = false
        if (bitmap != null) newPhoto.value = bitmap
        else Toast.makeText(context, "Couldn't open that photo.", Toast.LENGTH_LONG).show()
    }
}

/** The camera's answer: a taken picture is decoded like a chosen one; a cancelled one is ignored. */
private fun onPhotoPicked(
    uri: Uri, scope: CoroutineScope, context: Context,
    newPhoto: MutableState<Bitmap?>, loadingPhoto: MutableState<Boolean>, taken: Boolean,
) {
    if (taken) onPhotoUriResult(scope, context, newPhoto, loadingPhoto, uri)
}

/** A content Uri for cache/share/profile-photo.jpg, where the camera app saves its picture. */
private fun cameraTarget(context: Context): Uri {
    val file = File(context.cacheDir, "share/profile-photo.jpg").apply { parentFile?.mkdirs() }
    return FileProvider.getUriForFile(context, "${context.packageName}.files", file)
}
