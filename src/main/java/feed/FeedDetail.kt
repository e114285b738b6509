package feed

import com.vallezo.app.data.account.FeedSet

/** One exercise of a feed entry: its name and its sets, as Community reads them from "detail". */
typealias FeedDetail = Pair<String, List<FeedSet>>
