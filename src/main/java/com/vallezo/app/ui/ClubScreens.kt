/*
 * Shows club partner offers as a pull-to-refresh list that can be filtered by category, and opens
 * a bottom sheet with an offer's code. ClubScreen seeds its list from the community cache under a
 * city key. It fetches again whenever sign-in, that key or a reload counter changes, and writes
 * each result back to the cache. ClubScreenContent lays out the list, OfferCard and PartnerLogo draw
 * each row, and OfferSheet shows the offer with its code: a held code can be copied, a club member
 * can reveal one, anyone else sees a locked notice. endsLabel and clubError turn end times and
 * failures into short text.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CancellationException
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ClubOffer
import com.vallezo.app.ui.workout.WideButton
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Club offers, the code sheet and partner logos. Offers are cached by key, and what loaded stays
 * when a refresh fails.
 */

/** Display label for each offer category. */
internal val CATEGORY_LABEL = mapOf(
    "gym" to "Gyms",
    "padel" to "Padel",
    "nutrition" to "Nutrition",
    "apparel" to "Apparel",
    "recovery" to "Recovery",
    "other" to "Other",
)


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClubScreen(app: OnyxApp) {
    val context = LocalContext.current
    val accState = app.account.state.collectAsState()
    val acct by accState
    val city = acct.profile?.city
    // Offers are cached per city, or under "all" without one.
    val cacheKey = "club:${city ?: "all"}"

    // Keyed on sign-in state and cache key, so signing in or out, or changing city, resets the
    // list to what the cache holds for the new key before any fetch runs.
    val offers = remember(acct.signedIn, cacheKey) { mutableStateOf<List<ClubOffer>?>(app.community.cached(cacheKey)) }
    var refreshing by remember { mutableStateOf(false) }
    // A counter used only as an effect key: bumping it reruns the fetch even when sign-in and city
    // are unchanged.
    var reload by remember { mutableIntStateOf(0) }
    val category = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<ClubOffer?>(null) }

    // A change to any of the three keys cancels a running fetch and starts a new one.
    LaunchedEffect(acct.signedIn, cacheKey, reload) {
        // Signed out there is nothing to fetch, so a pull's spinner stops at once.
        if (!acct.signedIn) { refreshing = false; return@LaunchedEffect }
        // The fetched list is stored under the key, and keep's return value becomes what the
        // screen shows.
        try { offers.value = app.community.keep(cacheKey, app.community.clubOffers(city)) }
        catch (e: Throwable) {
            // A fetch cancelled by a new key or a refresh is no failure.
            if (e is CancellationException) throw e
            // A toast appears only when there is nothing to show; if a list is already loaded, a
            // failed refresh is silent and the old list stays.
            if (offers.value == null) Toast.makeText(context, clubError(e), Toast.LENGTH_SHORT).show()
        } finally { refreshing = false }
    }

    // The spinner is turned on here and turned off by the effect: at once when signed out, else by
    // its finally block, whether the fetch succeeds or fails.
    fun refresh() { refreshing = true; reload++ }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { refresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Club members see a quiet strip above the offers; the chips filter by category.
        ClubScreenContent(city, accState, app, context, offers, category, selected)
    }

    // The sheet stays open while an offer is selected. onReveal rebuilds the list with that id
    // marked revealed, which makes its card show the "Code shown" pill.
    selected.value?.let { offer ->
        OfferSheet(
            app, offer, isMember = acct.profile?.clubMember ?: false,
            onDismiss = { selected.value = null },
            onReveal = { offers.value = offers.value?.map { if (it.id == offer.id) it.copy(revealed = true) else it } },
        )
    }
}

/** A strip telling club members how to use a code. */
@Composable
fun MemberStrip() {
    // A green dot beside the member heading and usage hint, drawn as a tinted, bordered rounded
    // strip.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Onyx.green.copy(alpha = 0.1f))
            .border(1.dp, Onyx.green.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(Onyx.green))
        Spacer(Modifier.width(10.dp))
        Column {
            Text("FIELDSTONE CLUB MEMBER", style = kicker.copy(color = Onyx.green))
            Text("Tap an offer, then show the code at the counter or use it at checkout.", style = muted)
        }
    }
}

/** An offer in the list: partner, discount, title and when it ends; tapping it opens the code. */
@Composable
fun OfferCard(offer: ClubOffer, onClick: () -> Unit) {
    // The whole card is the tap target; clickable comes before padding, so the padded area also
    // responds.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Onyx.card)
            .border(1.dp, Onyx.line, RoundedCornerShape(18.dp)).clickable(onClick = onClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PartnerLogo(offer, size = 40.dp)
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    offer.partnerName,
                    style = body.copy(fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    CATEGORY_LABEL[offer.category]?.removeSuffix("s") ?: offer.category,
                    style = muted,
                )
            }
            if (offer.revealed) { Pill("Code shown", Onyx.green) }
        }
        Text(offer.discount, style = title.copy(color = Onyx.orange, fontSize = 26.sp))
        Text(offer.title, style = body.copy(fontWeight = FontWeight.Bold))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes "Show code" and the chevron to the right edge.
            Text(endsLabel(offer.expiresAt), Modifier.weight(1f), style = muted)
            Text("Show code", style = body.copy(color = Onyx.orange, fontSize = 13.sp, fontWeight = FontWeight.Bold))
            ChevronRight(Onyx.orange, 18.dp)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OfferSheet(
    app: OnyxApp, offer: ClubOffer, isMember: Boolean,
    onDismiss: () -> Unit, onReveal: () -> Unit,
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Cached per offer, so a code already shown appears at once.
    val revealedCode = remember(offer.id) { mutableStateOf<String?>(app.community.cached("code:${offer.id}")) }
    val revealing = remember { mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Onyx.card2,
    ) {
        // One column: a header row with the partner logo, the partner name and an expiry label,
        // then the discount, the title and an optional description. Below these, exactly one of
        // three blocks appears, chosen by the code held in revealedCode and by the member flag: the
        // code with a Copy action, a reveal button, or a locked notice. Optional terms close the
        // column.
        // gap is used twice: as the spacing of the outer column and as the start padding of the
        // name column. Changing it moves both.
        val gap = 12.dp
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(gap),
        ) {
            // Header row: partner logo next to name and expiry.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The logo is given 48dp and the black colour, and it sits before the name column
                // in the row.
                PartnerLogo(offer, 48.dp, Onyx.black)
                Column(Modifier.padding(start = gap)) {
                    Text(offer.partnerName, style = h2)
                    // The second line of the name column is endsLabel applied to the offer's
                    // expiry, drawn in the muted style.
                    Text(endsLabel(offer.expiresAt), style = muted)
                }
            }
            // The discount is drawn in the title style, recoloured orange and sized 30sp.
            Text(offer.discount, style = title.copy(color = Onyx.orange, fontSize = 30.sp))
            Text(offer.title, style = body.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold))
            val description = offer.description
            if (description != null) {
                Text(description, style = body.copy(color = Onyx.mute))
            }
            // The code is read once here. A non-null code takes precedence over member, so the member
            // flag only matters while no code is held.
            val code = revealedCode.value
            if (code != null) {
                // A full-width box with 14dp corners, filled black, outlined with 1.5dp in orange
                // at the same radius, then given 16dp of padding.
                val radius = 14.dp
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(radius)).background(Onyx.black)
                        .border(1.5.dp, Onyx.orange, RoundedCornerShape(radius)).padding(16.dp),
                    // Items inside the code box are spaced 6dp apart and centred.
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("YOUR CODE", style = kicker)
                    // The code itself uses the BigNum style with the text colour and 2sp letter
                    // spacing.
                    Text(code, style = bigNum.copy(color = Onyx.text, letterSpacing = 2.sp))
                    // The Copy label is made clickable with the copy action. It is then given
                    // radius (14dp) and 6dp of padding.
                    Text(
                        "Copy",
                        Modifier.clip(CircleShape).clickable { copyCode(clipboard, code, context) }
                            .padding(horizontal = radius, vertical = 6.dp),
                        style = body.copy(color = Onyx.orange, fontWeight = FontWeight.Bold),
                    )
                }
            } else if (isMember) {
                // The busy flag is read twice. The label is "Getting your code…" while it is true and
                // "Show code" otherwise, and enabled is its inverse, so the button cannot be pressed
                // again while the flag stays true.
                WideButton(
                    if (revealing.value) "Getting your code\u2026" else "Show code",
                    enabled = !revealing.value,
                ) { revealCode(scope, revealing, app, offer, onReveal, revealedCode, context) }
            } else {
                // Built like the code box but filled with the card colour and without an outline.
                // It is padded by radius, 14dp, where the code box uses 16dp.
                val radius = 14.dp
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(radius)).background(Onyx.card).padding(radius)) {
                    // Heading of the locked notice, in the body style made bold. The muted line
                    // below adds the second sentence.
                    Text("Connect your LoopLife band to unlock this code", style = body.copy(fontWeight = FontWeight.Bold))
                    Text("Club codes are for LoopLife band owners.", style = muted)
                }
            }
            val terms = offer.terms
            if (terms != null) {
                // The TERMS label gets 4dp of top padding and the kicker style recoloured with the
                // mute colour.
                Text("TERMS", Modifier.padding(top = 4.dp), style = kicker.copy(color = Onyx.mute))
                // The terms body uses the muted style with a 17sp line height.
                Text(terms, style = muted.copy(lineHeight = 17.sp))
            }
        }
    }
}

/**
 * Puts the code on the clipboard and confirms it with a short toast.
 */
private fun copyCode(clip: ClipboardManager, codeText: String, ctx: Context) {
    clip.setText(AnnotatedString(codeText))
    Toast.makeText(ctx, "Code copied", Toast.LENGTH_SHORT).show()
}

/**
 * Called from the reveal button. It does no work on the code itself; it only sets the busy flag
 * and launches revealOfferCode in scope with every other argument.
 */
private fun revealCode(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    app: OnyxApp,
    offer: ClubOffer,
    onRevealed: () -> Unit,
    codeState: MutableState<String?>,
    ctx: Context,
) {
    // The flag is set before the launch, so it is already true by the time that call returns.
    // Nothing in this method sets it back to false.
    busyState.value = true
    scope.launch { revealOfferCode(app, ctx, offer, busyState, onRevealed, codeState) }
}

/**
 * Fetches the offer's code through revealCode. On success it stores the code and calls onRevealed;
 * on failure it shows a toast. busy is cleared after either outcome.
 */
private suspend fun revealOfferCode(
    app: OnyxApp,
    context: Context,
    offer: ClubOffer,
    busy: MutableState<Boolean>,
    onRevealed: () -> Unit,
    code: MutableState<String?>,
) {
    runCatching { app.community.revealCode(offer.id) }
        .onSuccess {
            code.value = it
            onRevealed()
        }
        .onFailure { Toast.makeText(context, clubError(it), Toast.LENGTH_LONG).show() }
    busy.value = false
}

/**
 * A partner's logo, or its initial when there isn't one or while the logo loads or fails.
 */
@Composable
private fun PartnerLogo(offer: ClubOffer, size: androidx.compose.ui.unit.Dp, background: androidx.compose.ui.graphics.Color = Onyx.card2) {
    // The logo sits in a clipped rounded box of the given size, so every fallback shares the same
    // frame.
    Box(
        Modifier.size(size).clip(RoundedCornerShape(12.dp)).background(background),
        contentAlignment = Alignment.Center,
    ) {
        val fallback: @Composable () -> Unit = {
            Text(offer.partnerName.take(1).uppercase(Locale.ROOT), style = h2.copy(color = Onyx.orange))
        }
        // With no logo URL, no image request is made and the initial shows at once.
        if (offer.partnerLogo == null) {
            fallback()
        } else {
            // The initial also fills the loading and error slots, so the box never shows empty.
            SubcomposeAsyncImage(
                model = offer.partnerLogo,
                contentDescription = offer.partnerName,
                modifier = Modifier.fillMaxSize(),
                loading = { fallback() },
                error = { fallback() },
            )
        }
    }
}

// ---------- formatting ----------

/** "Ends today" / "Ends in 3 days" / "Ends 9 Jun" for an offer's end time. */
internal fun endsLabel(instant: Instant?): String {
    val exp = instant ?: return "No end date"
    // toHours truncates toward zero. An end time already past gives negative hours, which also
    // falls into "Ends today".
    val hours = Duration.between(Instant.now(), exp).toHours()
    // Rounds hours up to whole days: 30 hours gives 53 / 24 = 2, so "Ends in 2 days", and 24 hours
    // gives 47 / 24 = 1, so "Ends in 1 day".
    val days = (hours + 23) / 24
    return when {
        hours < 24 -> "Ends today"
        // Covers 24 to 144 hours. At 145 hours days becomes 7, so the offer shows a date instead.
        days < 7 -> "Ends in $days day${if (days == 1L) "" else "s"}"
        else -> "Ends ${DateTimeFormatter.ofPattern("d MMM").format(exp.atZone(ZoneId.systemDefault()))}"
    }
}

/**
 * DNS failures and timeouts get a connection message. Any other error shows its own message, or a
 * generic one when the message is null.
 */
internal fun clubError(e: Throwable): String =
    if (e is UnknownHostException || e is SocketTimeoutException) "No internet connection. Try again."
    else e.message ?: "Something went wrong. Try again."
