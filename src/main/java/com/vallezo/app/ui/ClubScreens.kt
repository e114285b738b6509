/*
 * Shows club partner offers as a pull-to-refresh list that can be filtered by category, and opens
 * a bottom sheet with an offer's code. ClubScreen seeds its list from the community cache under a
 * city key. It fetches again whenever sign-in, that key or a reload counter changes, and writes
 * each result back to the cache. OfferCard and PartnerLogo draw each row, and OfferSheet shows a
 * code cached for that offer, which can be copied. endsLabel and clubError turn end times and
 * failures into short text.
 */
package com.vallezo.app.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Club offers, the code sheet and partner logos. Offers are cached by key, and what loaded stays
 * when a refresh fails.
 */

/** Display label for each offer category. */
private val CATEGORY_LABEL = mapOf(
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
    val acct by app.account.state.collectAsState()
    val city = acct.profile?.city
    // Offers are cached per city, or under "all" without one.
    val cacheKey = "club:${city ?: "all"}"

    // Keyed on sign-in state and cache key, so signing in or out, or changing city, resets the
    // list to what the cache holds for the new key before any fetch runs.
    var offers by remember(acct.signedIn, cacheKey) { mutableStateOf<List<ClubOffer>?>(app.community.cached(cacheKey)) }
    var refreshing by remember { mutableStateOf(false) }
    // A counter used only as an effect key: bumping it reruns the fetch even when sign-in and city
    // are unchanged.
    var reload by remember { mutableIntStateOf(0) }
    var category by remember { mutableStateOf<String?>(null) }
    var selected by remember { mutableStateOf<ClubOffer?>(null) }

    // A change to any of the three keys cancels a running fetch and starts a new one.
    LaunchedEffect(acct.signedIn, cacheKey, reload) {
        if (!acct.signedIn) return@LaunchedEffect
        // The fetched list is stored under the key, and keep's return value becomes what the
        // screen shows.
        try { offers = app.community.keep(cacheKey, app.community.clubOffers(city)) }
        catch (e: Throwable) {
            // A toast appears only when there is nothing to show; if a list is already loaded, a
            // failed refresh is silent and the old list stays.
            if (offers == null) Toast.makeText(context, clubError(e), Toast.LENGTH_SHORT).show()
        } finally { refreshing = false }
    }

    // The spinner is turned on here and turned off by the effect's finally block, whether the
    // fetch succeeds or fails.
    fun refresh() { refreshing = true; reload++ }

    // Only categories with at least one offer get a filter.
    val presentCategories: Set<String> = offers?.map { it.category }?.toSet() ?: emptySet()

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { refresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Club members see a quiet strip above the offers.
            val clubMember = acct.profile?.clubMember ?: false
            if (clubMember) item { MemberStrip() }
            if (presentCategories.isNotEmpty()) item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // toSet keeps the order in which categories first appear in the offers, so
                    // chips follow list order. Tapping the active chip sets the filter back to
                    // null, which shows every offer.
                    presentCategories.forEach { key ->
                        Text(
                            CATEGORY_LABEL[key] ?: key,
                            modifier = Modifier.clickable { category = if (category == key) null else key },
                            style = if (category == key) body.copy(color = Onyx.orange) else muted,
                        )
                    }
                }
            }
            // A null category lets every offer through; otherwise only exact category matches are
            // shown.
            items(offers.orEmpty().filter { category == null || it.category == category }) { offer ->
                OfferCard(offer) { selected = offer }
            }
        }
    }

    // The sheet stays open while an offer is selected. onReveal rebuilds the list with that id
    // marked revealed, which makes its card show the "Code shown" pill.
    selected?.let { offer ->
        OfferSheet(
            app, offer, isMember = acct.profile?.clubMember ?: false,
            onDismiss = { selected = null },
            onReveal = { offers = offers?.map { if (it.id == offer.id) it.copy(revealed = true) else it } },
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
    var code by remember(offer.id) { mutableStateOf<String?>(app.community.cached("code:${offer.id}")) }
    var loading by remember { mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Onyx.card2,
    ) {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(offer.title)
            // The code appears only when one is held, and tapping it copies it to the clipboard.
            if (code != null) {
                Text(
                    text = code ?: "",
                    modifier = Modifier.clickable { clipboard.setText(AnnotatedString(code ?: "")) },
                )
            }
        }
    }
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
