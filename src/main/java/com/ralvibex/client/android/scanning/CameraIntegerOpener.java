package com.ralvibex.client.android.scanning;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

// Opens the camera by index (rear-facing by default) on Build.VERSION_CODES.GINGERBREAD and above
public class CameraIntegerOpener implements Capture.CameraOpener {
    // debugging tag
    private static final String TAG = "JavaCapture::CameraIntegerOpener";
    private int targetCameraIndex = 0;
    /**
     * Stays -1 until a camera opens. After a fallback to Camera.open() it becomes 0, whatever
     * index was requested.
     */
    private int cameraIndex = -1;

    public CameraIntegerOpener() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public Camera open() {
        Camera cam = null;

        // try to open the specified camera (defaults to rear-facing)
        try
        {
        	cam = Camera.open(targetCameraIndex);
        	cameraIndex = targetCameraIndex;
        }

        // could not open specified camera, try using the default
        catch (RuntimeException e)
        {
            try
            {
            	cam = Camera.open();
            	cameraIndex = 0;
            }

            // got absolutely nothing, return failure
            catch (RuntimeException ee)
            {
                // Returns null instead of throwing when neither camera opens, so callers must
                // check for null.
                return null;
            }
        }

        return cam;
    }
    
    @Override
    public void setCameraIndex(int i) {
    	this.targetCameraIndex = i;
    }
    
    @Override
    public int getCameraIndex() {
    	return this.cameraIndex;
    }
}
