/*
 * Hosts the app's single Compose screen (Root and UpdatePrompt inside OnyxTheme) and ties the
 * shared OnyxApp objects to the activity lifecycle. Join links that arrive at launch or later both
 * go through handleLink, which writes a cleaned team code into the app-wide pendingTeamCode state.
 * onStart marks band live, syncs it and starts an update check, and onStop clears the live flag.
 */
package com.vallezo.app

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.vallezo.app.ui.OnyxTheme
import com.vallezo.app.ui.UpdatePrompt
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /** Capture the team code from join links (path /j/CODE) into pendingTeamCode. */
    private fun handleLink(intent: Intent?) {
        // Intents without data, such as a plain launcher start, return here and leave
        // pendingTeamCode unchanged.
        val uri = intent?.data ?: return
        val segs = uri.pathSegments
        if (segs.size >= 2 && segs[0] == "j") {
            // For example, "ab-c12d3" becomes "AB-C12D3", then "ABC12D3" after filtering, then
            // "ABC12D"; longer codes are cut to six characters rather than rejected.
            val code = segs[1].uppercase().filter { it.isLetterOrDigit() }.take(6)
            // Codes that have fewer than six characters after filtering are dropped without
            // notice.
            if (code.length == 6) (application as OnyxApp).pendingTeamCode.value = code
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as OnyxApp
        handleLink(intent)
        // Mount Compose into the content view, reusing an existing ComposeView if present.
        val contentFrame = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val existing = contentFrame.getChildAt(0)
        if (existing is ComposeView) {
            existing.setParentCompositionContext(null)
            existing.setContent {
                OnyxTheme {
                    Root(app)
                    UpdatePrompt(app)
                }
            }
        } else {
            val cv = ComposeView(this)
            cv.setParentCompositionContext(null)
            cv.setContent {
                OnyxTheme {
                    Root(app)
                    UpdatePrompt(app)
                }
            }
            // Give the decor view the lifecycle, view-model store and saved-state owners Compose needs.
            val decor = window.decorView
            // Each owner is set only when the decor view has none, so any existing owner is kept,
            // and all three are in place before setContentView attaches cv.
            if (decor.findViewTreeLifecycleOwner() == null) decor.setViewTreeLifecycleOwner(this)
            if (decor.findViewTreeViewModelStoreOwner() == null) decor.setViewTreeViewModelStoreOwner(this)
            if (decor.findViewTreeSavedStateRegistryOwner() == null) decor.setViewTreeSavedStateRegistryOwner(this)
            setContentView(cv, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Links sent to an already running instance are parsed here the same way as at launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    override fun onResume() {
        super.onResume()
        (application as OnyxApp).updater.onResume()
    }

    override fun onStart() {
        super.onStart()
        (application as OnyxApp).band.live = true
        (application as OnyxApp).band.sync()
        val app = application as OnyxApp
        // lifecycleScope cancels this check if the activity is destroyed, and every onStart
        // launches a new one.
        lifecycleScope.launch {
            app.updater.check()
        }
    }

    override fun onStop() { (application as OnyxApp).band.live = false; super.onStop() }
}
