/*
 * Renders the scrolling body of the community screen as a composable taking a BoxScope. All
 * state is owned by the caller and passed in. This composable writes joinCode,
 * createDialogOpen and selectedTeam, and hands scope, app, context, selectedTeam and refreshKey on
 * to each CommunityTeamCard. Both team lists use null to mean still loading, which shows
 * skeletons, and an empty list to mean no teams. Public teams are filtered against the user's own
 * teams before being shown.
 */
package com.vallezo.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.AccountState
import com.vallezo.app.data.account.TeamSummary
import com.vallezo.app.ui.workout.WideButton
import kotlinx.coroutines.CoroutineScope

// `PullToRefreshBox` content slot — @Composable (BoxScope) -> Unit. Contributes its
// own scrolling column content.
@Composable
internal fun BoxScope.CommunityScreenPullToRefreshContent(
    joinCode: MutableState<String?>,
    createDialogOpen: MutableState<Boolean>,
    mineTeams: MutableState<List<TeamSummary>?>,
    selectedTeam: MutableState<TeamSummary?>,
    publicTeams: MutableState<List<TeamSummary>?>,
    account: State<AccountState>,
    scope: CoroutineScope,
    app: OnyxApp,
    context: Context,
    refreshKey: MutableIntState,
) {
    // Every section sits in one column under a single vertical scroll, so the pager scrolls
    // with the rest, and spacedBy(12.dp) sets the gap between all children.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("NORTHFIELD COMMUNITY", style = kicker)

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Find your people.", style = title)
                Text("Train together. See how your crew stacks up.", style = muted)
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(modifier = Modifier.weight(1f)) {
                WideButton(
                    "Join with code",
                    containerColor = Onyx.card2,
                    contentColor = Onyx.text,
                    height = 44.dp,
                ) {
                    joinCode.value = ""
                }
            }

            Box(modifier = Modifier.weight(1f)) {
                WideButton(
                    "+ Create team",
                    height = 44.dp,
                ) { createDialogOpen.value = true }
            }
        }

        Text("My teams", style = h2, modifier = Modifier.padding(top = 6.dp))

        val mine = mineTeams.value
        when {
            // A null list means my teams have not loaded yet, so two 76dp skeleton cards hold
            // the space.
            mine == null -> repeat(2) { SkeletonCard(height = 76.dp) }
            mine.isEmpty() -> OnyxCard(content = CommunityScreenComposables.noTeamsCard)
            else -> mine.forEach { team ->
                TeamRow(team) { selectedTeam.value = team }
            }
        }

        val publics = publicTeams.value
        // Public teams the user already belongs to are dropped by id. For example, mine = [A,
        // B] and publics = [B, C] gives available = [C]. While mine is still null nothing is
        // filtered, so every public team shows.
        val available = (publics ?: emptyList()).filter { pub -> mine == null || mine.none { it.id == pub.id } }
        // The profile or its city may be null, in which case the heading leaves out the city.
        val city = account.value.profile?.city
        Text(
            if (city != null) "Public communities in $city" else "Public communities",
            style = h2,
            modifier = Modifier.padding(top = 10.dp),
        )

        when {
            // While publics is loading only one skeleton shows. Once loaded, an empty
            // available list picks its message by cause: the public list itself was empty, or
            // every entry was filtered out as already joined.
            publics == null -> SkeletonCard(height = 76.dp)
            available.isEmpty() -> Text(
                if (publics.isEmpty()) "Northfield communities for your city are coming soon." else "You've joined every public community near you.",
                style = muted,
            )
            else -> Unit
        }

        // Several open teams are shown as a swipeable pager.
        if (available.size == 1) {
            // A single team gets a plain card, with no pager and no dots.
            CommunityTeamCard(available[0], scope, app, context, selectedTeam, refreshKey)
        } else if (available.isNotEmpty()) {
            // pageCount is a lambda that reads available.size, so the page count follows the
            // filtered list on each recomposition.
            val pagerState = rememberPagerState(pageCount = { available.size })
            // Keying pages by team id keeps each page's state tied to its team when the list
            // shifts, and the 28dp end padding lets the next card peek in.
            HorizontalPager(
                state = pagerState,
                pageSpacing = 12.dp,
                contentPadding = PaddingValues(end = 28.dp),
                verticalAlignment = Alignment.Top,
                key = { page -> available[page].id },
            ) { page ->
                TeamPagerPage(TeamCardContent(scope, app, context, selectedTeam, refreshKey), available, page)
            }

            // Page indicator: the current page's dot is wider and tinted by that
            // team's accent, the rest neutral.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                modifier = Modifier.fillMaxWidth(),
            ) {
                available.indices.forEach { i ->
                    val current = i == pagerState.currentPage
                    // With three teams and page 1 current, the dots are 6, 18 and 6 dp wide,
                    // and only the middle one takes its team's accent colour.
                    val dotColor = if (current) accent(available[i]) else Onyx.line
                    Box(
                        Modifier
                            .size(width = if (current) 18.dp else 6.dp, height = 6.dp)
                            .clip(CircleShape)
                            .background(dotColor),
                    )
                }
            }
        }

        // Adds 80dp of empty space below the last section of the column.
        Spacer(modifier = Modifier.height(80.dp))
    }
}
