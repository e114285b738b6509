/*
 * Renders one pager page as the card for that index's team.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import com.vallezo.app.data.account.TeamSummary

private class TeamPagerPage(
    private val card: TeamCardContent,
    private val toJoin: List<TeamSummary>,
) {
    /**
     * Throws unless page indexes toJoin.
     */
    @Composable
    fun PagerScope.Page(page: Int) = card(toJoin[page])
}
