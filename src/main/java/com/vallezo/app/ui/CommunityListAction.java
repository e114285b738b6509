/*
 * Keeps a list and a count and, on each invoke, recomposes the team, member or ranking list from
 * them, as kind selects.
 */
package com.vallezo.app.ui;

import java.util.List;

// Composable content lambda for a community list; kind selects which list.
public final class CommunityListAction implements U2.e_2 {

    public final int kind;

    public CommunityListAction(List items, int count, int kind) {
        this.kind = kind;
        this.items = items;
        this.count = count;
   }

    @Override
    public Object invoke(Object composer, Object changed) {
        // 0 selects teams and 1 members; any other value, negative ones included, shows the
        // ranking list. items and count pass through unchanged.
        switch (kind) {
            case 0: return CommunityScreensKt.recomposeTeamList(
                    items, count, (N.n_2) composer, ((Integer) changed).intValue());
            case 1: return CommunityScreensKt.recomposeMemberList(
                    items, count, (N.n_2) composer, ((Integer) changed).intValue());
            default: return CommunityScreensKt.recomposeRankingList(
                    items, count, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
    public final List items;
    public final int count;
}
