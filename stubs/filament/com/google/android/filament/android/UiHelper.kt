/*
 * STAND-IN for Filament's UiHelper, not the library: see ../Filament.kt. Like the real helper it
 * listens to a TextureView and reports the view's surface to its RendererCallback when the view
 * has one (only a hardware-accelerated window gives a TextureView a surface), its size, and its
 * loss.
 */
package com.google.android.filament.android

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import com.google.android.filament.SwapChain

class UiHelper(policy: ContextErrorPolicy) {
    enum class ContextErrorPolicy { DONT_CHECK }

    interface RendererCallback {
        fun onNativeWindowChanged(surface: Surface)
        fun onDetachedFromSurface()
        fun onResized(width: Int, height: Int)
    }

    var isOpaque = true
    var renderCallback: RendererCallback? = null
    var isReadyToRender = false
        private set
    val swapChainFlags: Long get() = if (isOpaque) 0L else SwapChain.CONFIG_TRANSPARENT

    private var view: TextureView? = null
    private var surface: Surface? = null

    fun attachTo(view: TextureView) {
        if (this.view === view) return
        detach()
        this.view = view
        view.isOpaque = isOpaque
        view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                val s = Surface(texture)
                surface = s
                renderCallback?.onNativeWindowChanged(s)
                isReadyToRender = true
                renderCallback?.onResized(width, height)
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
                renderCallback?.onResized(width, height)
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                lose()
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
        view.surfaceTexture?.let { view.surfaceTextureListener?.onSurfaceTextureAvailable(it, view.width, view.height) }
    }

    fun detach() {
        lose()
        view?.surfaceTextureListener = null
        view = null
    }

    private fun lose() {
        if (surface != null) renderCallback?.onDetachedFromSurface()
        surface?.release()
        surface = null
        isReadyToRender = false
    }
}
