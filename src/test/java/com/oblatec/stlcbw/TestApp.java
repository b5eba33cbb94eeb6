package com.oblatec.stlcbw;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Host adaptation for Robolectric, used instead of App (robolectric.properties). Fresco.initialize()
 * calls SoLoader.init(), which needs ApplicationInfo.nativeLibraryDir (null under Robolectric): test
 * mode makes SoLoader a no-op. Fresco's default native memory chunks need an Android .so, so it is
 * initialised again with Java ByteBuffer chunks.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
