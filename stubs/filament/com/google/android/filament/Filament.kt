/*
 * STAND-IN for Filament (Google's 3D renderer), not the library: it renders nothing. The app's
 * onboarding stage (ui/onboarding/BandRenderer.kt) is written against Filament's public Android
 * API; these classes carry only the members it calls, under the same names, so the stage builds
 * and runs its frame loop, shots and benchmark on a host without Filament's native libraries.
 * Settings objects keep the values set on them; drawing calls do nothing.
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
    fun createSwapChain(surface: Any, flags: Long) = SwapChain()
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
class SwapChain internal constructor() {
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

/** Stand-in: a scene's light; adding and removing entities does nothing. */
class Scene internal constructor() {
    var indirectLight: IndirectLight? = null

    fun addEntity(entity: Int) {}
    fun addEntities(list: IntArray) {}
    fun removeEntities(list: IntArray) {}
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
    enum class AntiAliasing { NONE }

    var scene: Scene? = null
    var camera: Camera? = null
    var viewport = Viewport(0, 0, 0, 0)
    var multiSampleAntiAliasingOptions = MultiSampleAntiAliasingOptions()
    var ambientOcclusionOptions = AmbientOcclusionOptions()
    var bloomOptions = BloomOptions()
    var blendMode = BlendMode.OPAQUE
    var antiAliasing = AntiAliasing.NONE
    var colorGrading: ColorGrading? = null
}

/** Stand-in: a rectangle in pixels. */
class Viewport(left: Int, bottom: Int, width: Int, height: Int)

/** Stand-in: takes exposure, projection and pose, and keeps none of them. */
class Camera internal constructor(entity: Int) {
    enum class Fov { VERTICAL }

    fun setExposure(aperture: Float, shutterSpeed: Float, sensitivity: Float) {}
    fun setProjection(fovInDegrees: Double, aspect: Double, near: Double, far: Double, direction: Fov) {}

    fun lookAt(
        eyeX: Double, eyeY: Double, eyeZ: Double,
        centerX: Double, centerY: Double, centerZ: Double,
        upX: Double, upY: Double, upZ: Double,
    ) {}
}

/** Stand-in: light components. */
class LightManager internal constructor() {
    enum class Type { DIRECTIONAL }

    class ShadowOptions {
        var shadowCascades = 1
        var cascadeSplitPositions = floatArrayOf(0.125f, 0.25f, 0.5f)
        var constantBias = 0.001f
        var normalBias = 1f
    }

    class Builder(type: Type) {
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
    enum class Sampler { SAMPLER_CUBEMAP }
    enum class InternalFormat { R11F_G11F_B10F }
    enum class Format { RGB }
    enum class Type { FLOAT }

    class PixelBufferDescriptor(storage: Buffer, format: Format, type: Type)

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
