package com.garrovo.android.camera.open;

/**
 * The public way to get an {@link OpenCameraInterface}; the implementation stays package-private.
 */
public final class OpenCameraInterfaceFactory {

    private OpenCameraInterfaceFactory() {
    }

    /**
     * Returns a new interface that opens the default rear-facing camera.
     */
    public static OpenCameraInterface build() {
        return new DefaultOpenCameraInterface();
    }
}
