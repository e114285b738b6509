/*
 * STAND-IN for Filament's glTF loader (gltfio), not the library: see ../Filament.kt. A model
 * "loads" at once, with no entities, whatever bytes it is given.
 */
package com.google.android.filament.gltfio

import com.google.android.filament.Engine
import com.google.android.filament.EntityManager
import java.nio.Buffer

/** Stand-in: where a loaded model's materials would come from. */
class UbershaderProvider(engine: Engine)

/** Stand-in: a loaded model. */
class FilamentAsset internal constructor() {
    val entities = IntArray(0)
    val renderableEntities = IntArray(0)
    fun releaseSourceData() {}
}

/** Stand-in: makes an asset from glb bytes. */
class AssetLoader(engine: Engine, provider: UbershaderProvider, entities: EntityManager) {
    fun createAsset(buffer: Buffer): FilamentAsset? = FilamentAsset()
    fun destroyAsset(asset: FilamentAsset) {}
    fun destroy() {}
}

/** Stand-in: the model's resources are loaded as soon as loading begins. */
class ResourceLoader(engine: Engine) {
    private var progress = 0f
    fun asyncBeginLoad(asset: FilamentAsset): Boolean { progress = 1f; return true }
    fun asyncUpdateLoad() {}
    fun asyncGetLoadProgress() = progress
    fun destroy() {}
}
