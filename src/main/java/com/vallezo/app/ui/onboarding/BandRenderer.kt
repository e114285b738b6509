/*
 * Drives the animated 3D scene on the onboarding screen. The constructor builds the view, two
 * lights, a generated cubemap and the glb model, binds the TextureView surface, and then starts a
 * Choreographer loop. Each doFrame polls resource loading first. It then does one of two things:
 * it holds the first intro pose while timing frames to choose and store the lite tier, or it
 * evaluates the current shot's pose, blends it out of the previous camera pose, fires the shot's
 * cue and renders. setShot switches shots between frames, and destroy stops the loop and releases
 * what the constructor created.
 */
package com.vallezo.app.ui.onboarding

import android.content.Context
import android.view.Choreographer
import android.view.Surface
import android.view.TextureView
import com.google.android.filament.Camera
import com.google.android.filament.ColorGrading
import com.google.android.filament.Engine
import com.google.android.filament.EntityManager
import com.google.android.filament.IndirectLight
import com.google.android.filament.LightManager
import com.google.android.filament.Renderer
import com.google.android.filament.Scene
import com.google.android.filament.SwapChain
import com.google.android.filament.Texture
import com.google.android.filament.ToneMapper
import com.google.android.filament.View
import com.google.android.filament.Viewport
import com.google.android.filament.android.UiHelper
import com.google.android.filament.gltfio.AssetLoader
import com.google.android.filament.gltfio.FilamentAsset
import com.google.android.filament.gltfio.ResourceLoader
import com.google.android.filament.gltfio.UbershaderProvider
import com.google.android.filament.utils.Utils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Filament renderer for the onboarding band: loads the band model, lights it with two directional
 * lights and a procedural studio environment, and moves an orbit camera through the authored shots.
 *
 * On first run it benchmarks the device and remembers whether to use the lite tier.
 */
internal class BandRenderer(
    context: Context,
    private val textureView: TextureView,
    /** Called with the lite-tier verdict once the model has loaded, or after the benchmark settles. */
    private val onReady: (lite: Boolean) -> Unit,
    /** Fired once per shot when the shot's cue time is reached. */
    private val onCue: (shot: Shot) -> Unit,
) : Choreographer.FrameCallback {

    companion object {
        init {
            // Loads Filament first, then the utils library (which carries gltfio).
            Utils.init()
        }
    }

    /**
     * Engine.create throws when no engine can be made, so no Engine is ever wrapped around a
     * failed creation.
     */
    private val engine: Engine = Engine.create()
    private val renderer: Renderer = engine.createRenderer()
    private var swapChain: SwapChain? = null
    private val scene: Scene = engine.createScene()
    private val view: View = engine.createView()
    private val cameraEntity: Int = EntityManager.get().create()
    private val camera: Camera = engine.createCamera(cameraEntity)
    /**
     * Because the helper is not opaque, onNativeWindowChanged asks for a transparent swap chain
     * each time it creates one.
     */
    private val uiHelper = UiHelper(UiHelper.ContextErrorPolicy.DONT_CHECK).apply { isOpaque = false }
    private val choreographer: Choreographer = Choreographer.getInstance()

    private val assetLoader = AssetLoader(engine, UbershaderProvider(engine), EntityManager.get())
    private val resourceLoader = ResourceLoader(engine)

    private val sun = EntityManager.get().create()
    private val fill = EntityManager.get().create()

    /**
     * shotStartNs stays -1 until the first frame that plays the shot, which then anchors its
     * clock. from is the pose to blend out of, and last is the pose set on the camera in the most
     * recent shot frame.
     */
    private var shot: Shot = Shot.INTRO
    private var shotStartNs = -1L
    private var from: Pose? = null
    private var last: Pose? = null

    private val tierPrefs = context.getSharedPreferences("band_stage", Context.MODE_PRIVATE)
    /**
     * Null means no tier is stored yet, which sends doFrame into the benchmark. A stored value
     * skips the benchmark and is reported through onReady once the model has loaded.
     */
    private var lite: Boolean? = if (tierPrefs.contains("lite_v2")) tierPrefs.getBoolean("lite_v2", false) else null
    /**
     * benchFrames counts warm-up frames, benchStartNs marks the start of the timed window, and
     * benchDrawn counts the frames the renderer accepted inside that window.
     */
    private var benchFrames = 0
    private var benchStartNs = -1L
    private var benchDrawn = 0

    private var loaded = false
    private var destroyed = false
    private var cued = false

    private val grading: ColorGrading
    private val envTexture: Texture
    private val ibl: IndirectLight
    private val asset: FilamentAsset
    /**
     * Target point for the intro's orbit sweep, just below the origin on y.
     */
    private val bandCentre = doubleArrayOf(0.0, -0.024, 0.0)

    init {
        view.scene = scene
        view.camera = camera

        // Multisampling (4 samples), ambient occlusion sized for a band a few centimetres across,
        // a transparent clear and translucent blending over the Compose backdrop. applyLite turns
        // these off again.
        view.multiSampleAntiAliasingOptions = view.multiSampleAntiAliasingOptions.apply { enabled = true; sampleCount = 4 }
        view.ambientOcclusionOptions = view.ambientOcclusionOptions.apply { enabled = true; radius = 0.003f; intensity = 0.8f }
        renderer.clearOptions = renderer.clearOptions.apply { clear = true; clearColor = floatArrayOf(0f, 0f, 0f, 0f) }
        view.blendMode = View.BlendMode.TRANSLUCENT

        grading = ColorGrading.Builder()
            .toneMapper(ToneMapper.Filmic())
            .build(engine)
        view.colorGrading = grading
        view.bloomOptions = view.bloomOptions.apply { enabled = true; strength = 0.05f }

        camera.setExposure(16f, 1f / 125f, 100f)

        LightManager.Builder(LightManager.Type.DIRECTIONAL)
            .color(1f, 0.96f, 0.9f)
            .intensity(110_000f)
            .direction(0.45f, -0.8f, -0.35f)
            .castShadows(true)
            .shadowOptions(LightManager.ShadowOptions().apply {
                shadowCascades = 4
                cascadeSplitPositions = floatArrayOf(0.125f, 0.25f, 0.5f)
                constantBias = 0.0002f
                normalBias = 0.6f
            })
            .build(engine, sun)
        LightManager.Builder(LightManager.Type.DIRECTIONAL)
            .color(0.8f, 0.88f, 1.0f)
            .intensity(70_000f)
            .direction(-0.25f, -0.35f, 0.9f)
            .castShadows(false)
            .build(engine, fill)
        scene.addEntity(sun); scene.addEntity(fill)

        envTexture = studioEnvironment()
        ibl = IndirectLight.Builder()
            .reflections(envTexture)
            .irradiance(1, floatArrayOf(0.5f, 0.5f, 0.53f))
            .intensity(30_000f)
            .build(engine)
        scene.indirectLight = ibl

        // A tier stored by an earlier run is applied before the model loads, so the first frames
        // already use it.
        if (lite == true) applyLite()

        // The whole model is read into a direct buffer in native byte order. flip sets the
        // position to 0 and the limit to the byte count, so the loader sees exactly the file's
        // bytes.
        val bytes = context.assets.open("models/life_w.glb").use { it.readBytes() }
        val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes)
        buffer.flip()
        asset = assetLoader.createAsset(buffer) ?: error("Couldn't load the band model")
        resourceLoader.asyncBeginLoad(asset)
        scene.addEntities(asset.entities)
        val renderables = engine.renderableManager
        for (e in asset.renderableEntities) {
            renderables.getInstance(e).also {
                renderables.setCastShadows(it, true)
                renderables.setReceiveShadows(it, true)
            }
        }

        // These callbacks keep swapChain in step with the TextureView. A new window replaces any
        // previous swap chain, detaching drops it and sets it to null, and a resize updates the
        // viewport and the camera aspect.
        uiHelper.renderCallback = object : UiHelper.RendererCallback {
            override fun onNativeWindowChanged(surface: Surface) {
                swapChain?.let(engine::destroySwapChain)
                swapChain = engine.createSwapChain(surface, uiHelper.swapChainFlags)
            }

            override fun onDetachedFromSurface() {
                swapChain?.let {
                    engine.destroySwapChain(it)
                    engine.flushAndWait()
                }
                swapChain = null
            }

            override fun onResized(width: Int, height: Int) {
                view.viewport = Viewport(0, 0, width, height)
                // max(1, height) stops a zero height from dividing by zero. For 1080 by 1920 the
                // aspect is 0.5625.
                camera.setProjection(30.0, width.toDouble() / max(1, height), 0.005, 10.0, Camera.Fov.VERTICAL)
            }
        }
        // Attach the helper to the texture view; it makes the view's opacity match and reports the
        // view's surface through the callbacks above.
        uiHelper.attachTo(textureView)

        // Starts the frame loop; doFrame re-posts itself every frame until destroy.
        choreographer.postFrameCallback(this)
    }

    /** Procedural 128px studio cubemap: a dim sky gradient, a bright overhead band and three
     *  rectangular light patches, with the lower hemisphere darkened. */
    private fun studioEnvironment(): Texture {
        // Each face holds 128 by 128 texels of three floats, with the faces stored one after
        // another, so the buffer is 128*128*6*3*4 = 1,179,648 bytes.
        val size = 128
        val texture = Texture.Builder()
            .width(size)
            .height(size)
            .levels(1)
            .sampler(Texture.Sampler.SAMPLER_CUBEMAP)
            .format(Texture.InternalFormat.R11F_G11F_B10F)
            .build(engine)
        val bytes = ByteBuffer.allocateDirect(size * size * 6 * 3 * Float.SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
        val floats = bytes.asFloatBuffer()
        val direction = DoubleArray(3)
        for (face in 0 until 6) {
            for (y in 0 until size) {
                for (x in 0 until size) {
                    // u and v sample texel centres in -1..1. For example, x = 0 gives 2*0.5/128 -
                    // 1 = -0.9921875 and x = 127 gives +0.9921875.
                    val u = 2.0 * (x + 0.5) / size - 1.0
                    val v = 2.0 * (y + 0.5) / size - 1.0
                    // Turns the face and texel into an unnormalised direction with one axis fixed
                    // at ±1. The face order here fixes the write order, which the per-face offsets
                    // passed to the upload depend on.
                    when (face) {
                        0 -> { direction[0] = 1.0; direction[1] = -v; direction[2] = -u }
                        1 -> { direction[0] = -1.0; direction[1] = -v; direction[2] = u }
                        2 -> { direction[0] = u; direction[1] = 1.0; direction[2] = v }
                        3 -> { direction[0] = u; direction[1] = -1.0; direction[2] = -v }
                        4 -> { direction[0] = u; direction[1] = -v; direction[2] = 1.0 }
                        else -> { direction[0] = -u; direction[1] = -v; direction[2] = -1.0 }
                    }
                    // Normalising makes the threshold tests below compare unit components, so the
                    // patches have the same angular size on every face.
                    val length = sqrt(direction[0] * direction[0] +
                        direction[1] * direction[1] + direction[2] * direction[2])
                    val x3 = direction[0] / length
                    val y3 = direction[1] / length
                    val z3 = direction[2] / length
                    // Radiance is a sum of independent terms: a gradient rising with height, an
                    // overhead band above y 0.8, and patches picked by box tests on the unit
                    // direction. For direction (1,0,0) only sky 0.006 and key 1.9 apply, giving
                    // 1.906.
                    val sky = max(0.0, y3) * 0.03 + 0.006
                    val band = if (y3 > 0.8) smooth((y3 - 0.8) / 0.06) * 2.4 else 0.0
                    val key = if (abs(y3) < 0.6 && x3 > 0.6 && abs(z3) < 0.16) 1.9 else 0.0
                    val fill = if (abs(y3) < 0.6 && x3 < -0.55 &&
                        abs(z3 + 0.35) < 0.12) 1.2 else 0.0
                    val bounce = if (y3 > 0.1 && y3 < 0.45 && z3 < -0.6 &&
                        x3 > -0.5 && x3 < 0.2) 0.9 else 0.0
                    // Directions more than 0.2 below the horizon keep a quarter of their radiance,
                    // so 1.0 becomes 0.25.
                    val environmentRadiance = (sky + band + key + fill + bounce).let {
                        if (y3 < -0.2) it * 0.25 else it
                    }
                    // Slightly cooler tint: green a touch lower, blue a touch higher.
                    floats.put(environmentRadiance.toFloat())
                    floats.put((environmentRadiance * 0.99).toFloat())
                    floats.put((environmentRadiance * 1.03).toFloat())
                }
            }
        }
        bytes.rewind()
        texture.setImage(engine, 0, Texture.PixelBufferDescriptor(bytes, Texture.Format.RGB, Texture.Type.FLOAT),
            IntArray(6) { it * size * size * 3 * Float.SIZE_BYTES })
        return texture
    }

    /**
     * IDLE orbits forever. Its first orbit argument starts at 0.9 and grows by 0.28 per second,
     * reaching 0.9 + 10*0.28 = 3.7 at t = 10 s.
     */
    private fun pose(kind: Shot, t: Double): Pose = when (kind) {
        Shot.INTRO -> intro(t)
        Shot.REVEAL -> reveal(t)
        Shot.IDLE -> orbit(0.9 + t * 0.28, 0.32, 0.165, doubleArrayOf(0.0, -0.046, 0.0))
    }

    /**
     * Opening shot: a short push-in, a sweeping orbit around the band, then a slow drift into a
     * held wide framing.
     */
    private fun intro(t: Double): Pose {
        // Until t = 1.85 s the camera stays in the push-in. The target c moves along z by -0.022*e
        // and the radius shrinks from 0.052 by 0.012*e, with the eye placed relative to c.
        val e = smooth(t / 2.1)
        val c = doubleArrayOf(0.0, 0.0015, 0.014 - e * 0.022)
        val r = 0.052 - e * 0.012
        val eye = doubleArrayOf(0.93 * r + c[0], r * 0.22 + c[1], r * 0.3 + c[2])
        val head = Pose(eye, c)
        if (t < 1.85) return head

        // Eased orbit sweep around the band centre, rising and closing in mid-way.
        val fromYaw = 1.26
        val toYaw = 9.84477796076938
        // tweenOrbit takes sweep progress from 0 to 1. sin(swing) peaks when eased is 0.5, lifting
        // the second orbit argument to 0.42 and lowering the third to 0.135 at that point.
        val tweenOrbit = { p: Double ->
            val eased = easeInOutCubic(p)
            val swing = eased * PI
            orbit((toYaw - fromYaw) * eased + fromYaw, sin(swing) * 0.12 + 0.3, 0.155 - sin(swing) * 0.02,
                bandCentre)
        }
        // The sweep phase lasts 1.5 s. For its first 22%, about 0.33 s, it is blended from the
        // push-in pose so the camera does not jump; for example, t = 2.0 gives tt = 0.1 and a
        // blend input of 0.1/0.22 ≈ 0.45.
        if (t < 3.35) {
            val tt = (t - 1.85) / 1.5
            val body = tweenOrbit(tt)
            if (tt < 0.22) return head.lerp(body, smooth(tt / 0.22))
            return body
        }
        // After 3.35 s the end of the sweep blends over 1.3 s into a held framing. That framing
        // sways its first orbit argument by ±0.05 with a period of 4π seconds, and its other
        // arguments and centre equal reveal's values at e = 0.
        val rt = t - 3.35
        val e2 = smooth(rt / 1.3)
        val restYaw = toYaw
        val restCentre = doubleArrayOf(0.0, -0.014, -0.006)
        val room = orbit(restYaw + sin(rt * 0.5) * 0.05, 0.42, 0.095, restCentre)
        return tweenOrbit(1.0).lerp(room, e2)
    }

    /** Reveal shot: eases the orbit around, up and closer over 1.5 seconds. */
    private fun reveal(t: Double): Pose {
        // e is a cosine ease clamped to 0..1 over 1.5 s and held at 1 afterwards. At t = 0.75 s, e
        // is 0.5, so the second and third orbit arguments are 0.51 and 0.074.
        val e = 0.5 - 0.5 * cos((t / 1.5).coerceIn(0.0, 1.0) * PI)
        val yaw = 3.561592653589793 - 0.3 * e
        val centre = doubleArrayOf(0.0, -0.014 + e * 0.017, -0.006 - e * 0.0135)
        return orbit(yaw, 0.42 + e * 0.18, 0.095 - e * 0.042, centre)
    }

    fun setShot(s: Shot) {
        // Re-selecting the running shot is ignored, but a shot chosen before it has started is
        // still reset. The new shot's clock starts on its next frame, and the last drawn pose
        // becomes the blend source. If no shot frame has been drawn yet, last is null and the shot
        // starts without a blend.
        if (s == shot && shotStartNs >= 0) return
        shot = s
        shotStartNs = -1L
        // Blend from wherever the camera last was.
        from = last
        cued = false
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (destroyed) return
        // Re-posting before any early return keeps the loop alive through loading, benchmarking
        // and frames without a surface.
        choreographer.postFrameCallback(this)
        if (!loaded) {
            // Loading advances once per frame. Until the load progress reaches 1, no camera is
            // set and nothing is drawn.
            resourceLoader.asyncUpdateLoad()
            if (resourceLoader.asyncGetLoadProgress() < 1f) return
            loaded = true
            asset.releaseSourceData()
            // Only a tier already stored is reported here; a measured tier is reported when the
            // benchmark finishes.
            lite?.let { onReady(it) }
        }
        // No tier known yet: hold the opening frame and measure the frame rate.
        if (lite == null) {
            // The camera holds the intro pose at t = 0, so the benchmark times the opening
            // framing.
            val introPose = pose(Shot.INTRO, 0.0)
            camera.lookAt(introPose.eye[0], introPose.eye[1], introPose.eye[2],
                introPose.target[0], introPose.target[1], introPose.target[2], 0.0, 1.0, 0.0)
            val target = swapChain ?: return
            if (!uiHelper.isReadyToRender) return
            val drawn = renderer.beginFrame(target, frameTimeNanos)
            if (drawn) { renderer.render(view); renderer.endFrame() }
            // The first 12 frames that reach the renderer are warm-up, the 13th only stamps the
            // start time, and later frames count when drawn. Frames without a surface return
            // earlier and do not advance the count.
            if (++benchFrames <= 12) return
            if (benchStartNs < 0L) { benchStartNs = frameTimeNanos; return }
            if (drawn) benchDrawn++
            val elapsed = (frameTimeNanos - benchStartNs) / 1e9
            // Once 1.2 s have passed, a rate below 45 fps selects lite. For example, 60 frames
            // over 1.25 s is 48 fps (full), while 50 frames over 1.25 s is 40 fps (lite). The
            // verdict is stored, so later runs skip the benchmark.
            if (elapsed >= 1.2) {
                val fps = benchDrawn / elapsed
                val measuredLite = fps < 45.0
                lite = measuredLite
                tierPrefs.edit().putBoolean("lite_v2", measuredLite).apply()
                android.util.Log.i("BandStage", "benchmark: %.0f fps -> %s"
                    .format(fps, if (measuredLite) "lite" else "full"))
                if (measuredLite) applyLite()
                onReady(measuredLite)
            }
            return
        }

        // The first frame of a shot anchors its clock, so time spent loading or benchmarking does
        // not count toward the shot.
        if (shotStartNs < 0) shotStartNs = frameTimeNanos
        val dt = (frameTimeNanos - shotStartNs) / 1e9
        val current = pose(shot, dt)
        // How long the new shot blends in from the previous camera.
        val blend = when (shot) {
            Shot.INTRO -> 0.0
            Shot.REVEAL -> 0.35
            Shot.IDLE -> 1.2
        }
        // from blends into current only while dt < blend; for example, IDLE at dt = 0.6 uses
        // smooth(0.5). last stores the blended result, so a setShot made during a blend starts
        // from where the camera actually was.
        val out = from?.takeIf { blend > 0.0 && dt < blend }?.lerp(current, smooth(dt / blend)) ?: current
        last = out

        camera.lookAt(out.eye[0], out.eye[1], out.eye[2], out.target[0], out.target[1], out.target[2], 0.0, 1.0, 0.0)

        // Cue times in seconds. IDLE's 0 makes its cue fire on the shot's first frame.
        val cueAt = when (shot) {
            Shot.INTRO -> 4.2
            Shot.REVEAL -> 1.10
            Shot.IDLE -> 0.0
        }
        // cued allows one cue per shot. The cue fires before the surface checks, so it still fires
        // when nothing is drawn.
        if (!cued && dt >= cueAt) { cued = true; onCue(shot) }

        val target = swapChain ?: return
        if (!uiHelper.isReadyToRender) return
        if (renderer.beginFrame(target, frameTimeNanos)) { renderer.render(view); renderer.endFrame() }
    }

    /** Lite tier: turns off the heavier view options and switches to an opaque surface. */
    private fun applyLite() {
        view.multiSampleAntiAliasingOptions = view.multiSampleAntiAliasingOptions.apply { enabled = false }
        view.antiAliasing = View.AntiAliasing.NONE
        view.ambientOcclusionOptions = view.ambientOcclusionOptions.apply { enabled = false }
        view.bloomOptions = view.bloomOptions.apply { enabled = false }
        engine.lightManager.let { it.setShadowCaster(it.getInstance(sun), false) }
        view.blendMode = View.BlendMode.OPAQUE
        // Unlike the all-zero array set in init, this array ends in 1, and the TextureView is made
        // opaque on the next line.
        renderer.clearOptions = renderer.clearOptions.apply { clearColor = floatArrayOf(0f, 0f, 0f, 1f) }
        textureView.setOpaque(true)
    }

    fun destroy() {
        // destroyed makes repeat calls no-ops and also stops any doFrame that is already queued.
        if (destroyed) return
        destroyed = true
        choreographer.removeFrameCallback(this)
        // The surface is detached first, so the swap chain is released and set to null while the
        // engine still exists.
        uiHelper.detach()
        // The asset's entities are removed from the scene before the asset loader lets go of them.
        // engine.destroy() runs only after every object built from the engine has been passed
        // back to it.
        resourceLoader.destroy()
        scene.removeEntities(asset.entities)
        assetLoader.destroyAsset(asset)
        assetLoader.destroy()
        engine.destroyEntity(sun); engine.destroyEntity(fill)
        engine.destroyIndirectLight(ibl); engine.destroyTexture(envTexture); engine.destroyColorGrading(grading)
        swapChain?.let(engine::destroySwapChain)
        engine.destroyRenderer(renderer)
        engine.destroyView(view)
        engine.destroyScene(scene)
        engine.destroyCameraComponent(cameraEntity)
        EntityManager.get().destroy(cameraEntity)
        engine.destroy()
    }
}
