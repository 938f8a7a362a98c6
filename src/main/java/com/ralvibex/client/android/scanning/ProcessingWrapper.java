package com.ralvibex.client.android.scanning;

import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvibex.client.android.R;
import com.ralvibex.client.android.ScanActivity;
import com.ralvibex.client.android.utils.Preferences;

import java.util.Date;

import org.opencv.core.Mat;

// Wraps the camera capture and the native detector, and handles pausing the camera/processing
public class ProcessingWrapper implements Capture.CaptureListener {
	private static final String TAG = "ProcessingWrapper";
	private SurfaceView surfaceView = null;
	private Mat cvMat = null;
	private boolean running = false;
	private ScanActivity activity;
	private Processing nativeDetector;
	private Orientation orientation;
	private ProcessingOutput processingOutput;
	private boolean rearCamera;
	public float cameraRoll;
	private Capture capture;

	public ProcessingWrapper(ScanActivity activity) {
		this.activity = activity;
		orientation = new Orientation(activity);
		processingOutput = new ProcessingOutput();
		rearCamera = true;
		surfaceView = (SurfaceView)activity.findViewById(R.id.preview);
		
		// User skew in degrees, persisted across sessions. It defaults to 0 when never set.
		cameraRoll = Preferences.sharedInstance(activity.getApplicationContext()).getValue(Preferences.CAMERA_ROLL_USER,0f);

		// Opening a camera by index needs API 9; older devices only get the default camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			capture = new CaptureWithSurfaceView(surfaceView, this, new CameraIntegerOpener());
		} else {
			capture = new CaptureWithSurfaceView(surfaceView, this, new CameraDefaultOpener());
		}

		initDetector();
	}

	public void initDetector() {
		if (nativeDetector == null) {
			// Exceptions thrown during construction leave nativeDetector null, which makes
			// startRunning do nothing.
			try {
				nativeDetector = new Processing();
			} catch (Exception e) {
				Log.e(TAG, "Could not create the detector", e);
			}
		}
	}

	public void releaseDetector() {
		if (nativeDetector != null) {
			nativeDetector.release();
			nativeDetector = null;
		}
	}

	private boolean openCamera() {
		// choose camera based on the current rearCamera setting
		capture.setCameraIndex(rearCamera ? 0 : 1);
		
		// open camera, and remember which camera was actually opened
		if (capture.initCaptureIfNeeded(this.activity)) {
			// If the opener fell back to the default camera it reports index 0, so rearCamera
			// becomes true.
			rearCamera = capture.getCameraIndex() == 0;
		}
		return true;
	}

	private void releaseCamera() {
		capture.releaseCapture();
	}

	@Override
	public void onPreviewSizeSet(int width, int height) {
		// Match the metrics of the capture preview to the rotated image coming out of the camera
		View view = this.surfaceView;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Swapped for the 90-degree rotation: a 640x480 preview gets a view 480 wide and 640 tall.
		params.height = width;
		params.width = height;
		view.setLayoutParams(params);
	}
	
	@Override
	public void onCaptureStarted(int width, int height) {
	}

	@Override
	public void onCaptureStopped() {
	}

	public void rotateCameraRoll90Degrees() {
		// Adding 270 and taking mod 360 turns the skew back 90 degrees, e.g. 0 → 270 → 180. The
		// value is saved immediately.
		cameraRoll = (cameraRoll + 270) % 360f;
		Preferences.sharedInstance(this.activity.getApplicationContext()).setValue(Preferences.CAMERA_ROLL_USER, cameraRoll);
	}

	@Override
	// Process frames on receiving them from the camera
	public void onFrameReady(Mat frame) {
		this.cvMat = frame;
		
		// Clear the output, including info field
		processingOutput.clear(new Date());
		
		// Get angles from the orientation class
		if (this.orientation.getPitch() > 15.0f && this.orientation.getPitch() < 165.0f) {
			// Get adjusted roll angle based on camera orientation and user skew
			float adjustedRoll = (this.orientation.getRoll() + cameraRoll) % 360;
			// e.g. a sensor roll of 100 with a skew of 270 gives 10 before the camera adjustment.
			processingOutput.setAngles(this.orientation.getPitch(), adjustRollByCamera(adjustedRoll));
		} else {
			// Otherwise assume a roll of 90 degrees, adjusted by user's skew
			processingOutput.setAngles(this.orientation.getPitch(), adjustRollByCamera((90 + cameraRoll) % 360));
		}
		
		// Update the frame size
		processingOutput.width = this.cvMat.cols();
		processingOutput.height = this.cvMat.rows();

		// Run this.cvMat through the native detector
		Decode[] newDecodes = nativeDetector.detect(this.cvMat, processingOutput);

		// Only report results while running
		if (this.running) {
			// Frames are still detected while stopped; only reporting to the activity is gated.
			this.frameDone(processingOutput, newDecodes);
		}
	}
	
	public void frameDone(ProcessingOutput processingOutput, Decode[] newDecodes)
    {
        emitFrameDone(processingOutput, newDecodes);
    }
    
	private float adjustRollByCamera(float roll) {
		if (!this.rearCamera) {
			// The front camera reflects the roll, so 30 becomes 330, and 0 becomes 360 rather than
			// 0.
			roll = 360 - roll;
		}
		return roll;
	}

	private void emitFrameDone(final ProcessingOutput processingOutput, final Decode[] newDecodes) {
	    // processingOutput is cleared and reused on the next frame, so the posted runnable needs
	    // its own copy. newDecodes is passed as is.
	    final ProcessingOutput outputCopy = new ProcessingOutput(processingOutput);
	    activity.handler.post(new Runnable() {
			@Override
			public void run() {
			    activity.frameDone(outputCopy, newDecodes);
			}
	    });
	}
	
	public void startRunning() {
		if (nativeDetector != null && capture != null) {
			// Set before the camera opens, so the first frames delivered are reported.
			this.running = true;
			orientation.listen();
			openCamera();
			capture.startPreview();
		}
	}

	public void stopRunning() {
		if (this.capture != null) {
			
			this.running = false;
			orientation.ignore();
			capture.stopPreview();
			releaseCamera();
			
			// Notifies the activity only after the preview stops and the camera is released.
			activity.captureStopped();
		}
	}

	public boolean isRunning() {
		return this.running;
	}
}
