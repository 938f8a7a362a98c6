package com.ralvibex.client.android.scanning;

import android.hardware.Camera;

// Opens the default camera (rear-facing) on devices before Build.VERSION_CODES.GINGERBREAD
public class CameraDefaultOpener implements Capture.CameraOpener {
    // debugging tag
    private static final String TAG = "JavaCapture::CameraDefaultOpener";
    /**
     * Stays -1 until the camera opens, then 0. The requested index is ignored.
     */
    private int cameraIndex = -1;

    public CameraDefaultOpener() {
    }

    @Override
    public Camera open() {
        try
        {
            Camera cam = Camera.open();
            cameraIndex = 0;
            return cam;
        }
        catch (RuntimeException e)
        {
            // Returns null instead of throwing when the camera does not open.
            return null;
        }
    }

    @Override
    public void setCameraIndex(int i) {
    }

    @Override
    public int getCameraIndex() {
        return this.cameraIndex;
    }
}
