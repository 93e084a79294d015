package com.garrovo.android.camera.open;

import android.hardware.Camera;

/**
 * Returns the default rear-facing camera on the device, if available, using traditional APIs.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {
    /**
     * Camera.open() with no index returns null when the device has no rear-facing camera.
     */
    @Override
    public Camera open() {
        return Camera.open();
    }
}
