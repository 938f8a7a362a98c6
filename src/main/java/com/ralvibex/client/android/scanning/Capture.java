package com.ralvibex.client.android.scanning;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

// Opens the camera through its opener and hands each preview frame (NV21) to the listener as a
// gray Mat, the luminance plane of the frame
public abstract class Capture implements Camera.PreviewCallback {
    // debugging tag
    private static final String TAG = "JavaCapture::Capture";

    /**
     * Opens a camera. open() returns null when no camera opens.
     */
    public interface CameraOpener {
        Camera open();
        void setCameraIndex(int i);
        int getCameraIndex();
    }

    public interface CaptureListener {
        void onPreviewSizeSet(int width, int height);
        void onCaptureStarted(int width, int height);
        void onCaptureStopped();
        void onFrameReady(Mat frame);
    }

    protected Camera camera;
    protected final CaptureListener listener;
    private final CameraOpener opener;
    private int frameWidth;
    private int frameHeight;
    private byte[] buffer;
    private Mat yuvFrame;
    private Mat grayFrame;
    private boolean previewing = false;

    protected Capture(CaptureListener listener, CameraOpener opener) {
        this.listener = listener;
        this.opener = opener;
    }

    public void setCameraIndex(int i) {
        opener.setCameraIndex(i);
    }

    public int getCameraIndex() {
        return opener.getCameraIndex();
    }

    /**
     * Opens the camera unless it is open already. Returns false when no camera opens.
     */
    public boolean initCaptureIfNeeded(Context context) {
        if (camera != null) {
            return true;
        }
        camera = opener.open();
        if (camera == null) {
            return false;
        }

        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);
        Camera.Size size = params.getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        // the screen is portrait, the camera image landscape
        camera.setDisplayOrientation(90);
        listener.onPreviewSizeSet(frameWidth, frameHeight);

        // NV21: the luminance plane, then a half-height plane of interleaved chroma
        yuvFrame = new Mat(frameHeight + frameHeight / 2, frameWidth, CvType.CV_8UC1);
        grayFrame = yuvFrame.submat(0, frameHeight, 0, frameWidth);
        buffer = new byte[frameWidth * (frameHeight + frameHeight / 2)];
        camera.setPreviewCallbackWithBuffer(this);
        setPreviewDisplay();
        return true;
    }

    /**
     * Gives the opened camera its preview display.
     */
    protected abstract void setPreviewDisplay();

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.addCallbackBuffer(buffer);
            camera.startPreview();
            previewing = true;
            listener.onCaptureStarted(frameWidth, frameHeight);
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
            listener.onCaptureStopped();
        }
    }

    public void releaseCapture() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
            grayFrame.release();
            yuvFrame.release();
            grayFrame = null;
            yuvFrame = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (yuvFrame != null) {
            yuvFrame.put(0, 0, data);
            listener.onFrameReady(grayFrame);
        }
        if (camera != null) {
            // hand the buffer back for the next frame
            camera.addCallbackBuffer(data);
        }
    }
}
