package com.garrovo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Host part, not the app's: Robolectric runs this instead of BaseApplication. Fresco's SoLoader
 * finds no native library directory here unless it is put in test mode first, and Fresco's
 * default native memory chunks need a library this host lacks, so Fresco is initialised again
 * with Java buffer memory chunks.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
