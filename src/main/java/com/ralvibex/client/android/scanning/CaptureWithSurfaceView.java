/*
 * Either order of camera opening and surface creation ends with the preview attached:
 * initCaptureIfNeeded attaches it when the surface is already valid, and otherwise surfaceCreated
 * attaches it once the surface appears.
 */
package com.ralvibex.client.android.scanning;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

// Capture that shows the camera preview on a SurfaceView
public class CaptureWithSurfaceView extends Capture implements SurfaceHolder.Callback {
    // debugging tag
    private static final String TAG = "JavaCapture::CaptureWithSurfaceView";
    private final SurfaceHolder holder;

    public CaptureWithSurfaceView(SurfaceView view, Capture.CaptureListener listener, Capture.CameraOpener opener) {
        super(listener, opener);
        holder = view.getHolder();
        holder.addCallback(this);
    }

    /**
     * Until the surface exists the display is left unset; surfaceCreated sets it then.
     */
    @Override
    protected void setPreviewDisplay() {
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // The failure is only logged, so initCaptureIfNeeded still returns true.
                Log.e(TAG, "Could not set the preview display", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The camera is null before initCaptureIfNeeded and after releaseCapture; in that case the
        // next initCaptureIfNeeded attaches the display itself.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
