/*
 * Renders one pager page as the card for that index's team.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import com.vallezo.app.data.account.TeamSummary

/**
 * Throws unless page indexes toJoin.
 */
@Composable
internal fun PagerScope.TeamPagerPage(
    card: TeamCardContent,
    toJoin: List<TeamSummary>,
    page: Int,
) = card(toJoin[page])
