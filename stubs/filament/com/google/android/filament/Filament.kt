/*
 * STAND-IN for Filament (Google's 3D renderer), not the library: it renders nothing. The app's
 * onboarding stage (ui/onboarding/BandRenderer.kt) is written against Filament's public Android
 * API; these classes carry only the members it calls, under the same names, so the stage builds
 * and runs its frame loop, shots and benchmark on a host without Filament's native libraries.
 * Objects keep the values set on them; drawing calls do nothing.
 */
package com.google.android.filament

import java.nio.Buffer

/** Stand-in: creates the other objects; destroying them does nothing. */
class Engine private constructor() {
    val lightManager = LightManager()
    val renderableManager = RenderableManager()

    fun createRenderer() = Renderer()
    fun createScene() = Scene()
    fun createView() = View()
    fun createCamera(entity: Int) = Camera(entity)
    fun createSwapChain(surface: Any, flags: Long) = SwapChain(surface, flags)
    fun destroySwapChain(swapChain: SwapChain) {}
    fun flushAndWait() {}
    fun destroyEntity(entity: Int) {}
    fun destroyIndirectLight(ibl: IndirectLight) {}
    fun destroyTexture(texture: Texture) {}
    fun destroyColorGrading(grading: ColorGrading) {}
    fun destroyRenderer(renderer: Renderer) {}
    fun destroyView(view: View) {}
    fun destroyScene(scene: Scene) {}
    fun destroyCameraComponent(entity: Int) {}
    fun destroy() {}

    companion object {
        @JvmStatic fun create() = Engine()
    }
}

/** Stand-in: hands out entity ids. */
class EntityManager private constructor() {
    private var next = 0
    fun create(): Int = ++next
    fun destroy(entity: Int) {}

    companion object {
        private val instance = EntityManager()
        @JvmStatic fun get() = instance
    }
}

/** Stand-in: a target a frame could be drawn into. */
class SwapChain internal constructor(val surface: Any, val flags: Long) {
    companion object {
        const val CONFIG_TRANSPARENT = 1L
    }
}

/** Stand-in: accepts every frame and draws nothing. */
class Renderer internal constructor() {
    class ClearOptions {
        var clearColor = floatArrayOf(0f, 0f, 0f, 0f)
        var clear = false
    }

    var clearOptions = ClearOptions()

    fun beginFrame(swapChain: SwapChain, frameTimeNanos: Long) = true
    fun render(view: View) {}
    fun endFrame() {}
}

/** Stand-in: the entities and light of a scene. */
class Scene internal constructor() {
    val entities = mutableSetOf<Int>()
    var indirectLight: IndirectLight? = null

    fun addEntity(entity: Int) { entities += entity }
    fun addEntities(list: IntArray) { entities += list.toList() }
    fun removeEntities(list: IntArray) { entities -= list.toSet() }
}

/** Stand-in: a view's settings. */
class View internal constructor() {
    class MultiSampleAntiAliasingOptions {
        var enabled = false
        var sampleCount = 4
    }

    class AmbientOcclusionOptions {
        var enabled = false
        var radius = 0.3f
        var intensity = 1f
    }

    class BloomOptions {
        var enabled = false
        var strength = 0.1f
    }

    enum class BlendMode { OPAQUE, TRANSLUCENT }
    enum class AntiAliasing { NONE, FXAA }

    var scene: Scene? = null
    var camera: Camera? = null
    var viewport = Viewport(0, 0, 0, 0)
    var multiSampleAntiAliasingOptions = MultiSampleAntiAliasingOptions()
    var ambientOcclusionOptions = AmbientOcclusionOptions()
    var bloomOptions = BloomOptions()
    var blendMode = BlendMode.OPAQUE
    var antiAliasing = AntiAliasing.FXAA
    var colorGrading: ColorGrading? = null
}

/** Stand-in: a rectangle in pixels. */
class Viewport(val left: Int, val bottom: Int, val width: Int, val height: Int)

/** Stand-in: keeps the last eye and target it was pointed with. */
class Camera internal constructor(val entity: Int) {
    enum class Fov { VERTICAL, HORIZONTAL }

    var eye = doubleArrayOf(0.0, 0.0, 0.0)
        private set
    var target = doubleArrayOf(0.0, 0.0, -1.0)
        private set

    fun setExposure(aperture: Float, shutterSpeed: Float, sensitivity: Float) {}
    fun setProjection(fovInDegrees: Double, aspect: Double, near: Double, far: Double, direction: Fov) {}

    fun lookAt(
        eyeX: Double, eyeY: Double, eyeZ: Double,
        centerX: Double, centerY: Double, centerZ: Double,
        upX: Double, upY: Double, upZ: Double,
    ) {
        eye = doubleArrayOf(eyeX, eyeY, eyeZ)
        target = doubleArrayOf(centerX, centerY, centerZ)
    }
}

/** Stand-in: light components. */
class LightManager internal constructor() {
    enum class Type { SUN, DIRECTIONAL, POINT, FOCUSED_SPOT, SPOT }

    class ShadowOptions {
        var shadowCascades = 1
        var cascadeSplitPositions = floatArrayOf(0.125f, 0.25f, 0.5f)
        var constantBias = 0.001f
        var normalBias = 1f
    }

    class Builder(val type: Type) {
        fun color(r: Float, g: Float, b: Float) = this
        fun intensity(intensity: Float) = this
        fun direction(x: Float, y: Float, z: Float) = this
        fun castShadows(enable: Boolean) = this
        fun shadowOptions(options: ShadowOptions) = this
        fun build(engine: Engine, entity: Int) {}
    }

    fun getInstance(entity: Int) = entity
    fun setShadowCaster(instance: Int, shadowCaster: Boolean) {}
}

/** Stand-in: renderable components. */
class RenderableManager internal constructor() {
    fun getInstance(entity: Int) = entity
    fun setCastShadows(instance: Int, enabled: Boolean) {}
    fun setReceiveShadows(instance: Int, enabled: Boolean) {}
}

/** Stand-in: an image-based light. */
class IndirectLight internal constructor() {
    class Builder {
        fun reflections(cubemap: Texture) = this
        fun irradiance(bands: Int, sh: FloatArray) = this
        fun intensity(envIntensity: Float) = this
        fun build(engine: Engine) = IndirectLight()
    }
}

/** Stand-in: a texture; uploads are accepted and dropped. */
class Texture internal constructor() {
    enum class Sampler { SAMPLER_2D, SAMPLER_2D_ARRAY, SAMPLER_CUBEMAP }
    enum class InternalFormat { RGBA8, R11F_G11F_B10F }
    enum class Format { RGB, RGBA }
    enum class Type { UBYTE, FLOAT }

    class PixelBufferDescriptor(val storage: Buffer, val format: Format, val type: Type)

    class Builder {
        fun width(width: Int) = this
        fun height(height: Int) = this
        fun levels(levels: Int) = this
        fun sampler(target: Sampler) = this
        fun format(format: InternalFormat) = this
        fun build(engine: Engine) = Texture()
    }

    fun setImage(engine: Engine, level: Int, buffer: PixelBufferDescriptor, faceOffsetsInBytes: IntArray) {}
}

/** Stand-in: colour grading. */
class ColorGrading internal constructor() {
    class Builder {
        fun toneMapper(toneMapper: ToneMapper) = this
        fun build(engine: Engine) = ColorGrading()
    }
}

/** Stand-in: tone mapping operators. */
open class ToneMapper internal constructor() {
    class Filmic : ToneMapper()
}
