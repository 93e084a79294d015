package com.garrovo.android.camera.open;

import android.hardware.Camera;

/**
 * Defines how to open a {@link Camera}.
 */
public interface OpenCameraInterface {
    /**
     * May return null; the default implementation does so when no rear-facing camera exists.
     */
    Camera open();
}
