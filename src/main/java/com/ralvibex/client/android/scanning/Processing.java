/*
 * Java handle for a native detector in the "processing" library. The class initialiser loads the
 * library and calls nativeInitIds once. Each instance keeps the native object's address in
 * nativeObject and passes it to the native calls. release destroys the object and sets the handle
 * to zero, and bind creates a fresh one.
 */
package com.ralvibex.client.android.scanning;

import org.opencv.core.Mat;

public class Processing {
    private long nativeObject = 0;

    static {
        System.loadLibrary("processing");
        nativeInitIds();
    }

    public Processing() {
        nativeObject = nativeCreateObject();
    }

    public Decode[] detect(Mat mat, ProcessingOutput out) {
        // out.roll is read here and passed as alpha, so the output's angles should be set before
        // detect is called.
        return nativeDetect(nativeObject, mat.getNativeObjAddr(), out.roll, out);
    }

    public void stop() {
        nativeStop(nativeObject);
    }

    public void release() {
        nativeDestroyObject(nativeObject);
        nativeObject = 0;
    }

    public void bind() {
        // Overwrites the handle without destroying any earlier object, so it is meant to follow
        // release.
        nativeObject = nativeCreateObject();
    }

    public void updateSettings(ProcessingSettings settings) {
        nativeUpdateSettings(nativeObject, settings);
    }

    private static native long nativeCreateObject();
    private static native void nativeDestroyObject(long thiz);
    private static native void nativeInitIds();
    private static native void nativeStop(long thiz);
    private static native boolean nativeUpdateSettings(long thiz, ProcessingSettings settings);
    private static native Decode[] nativeDetect(long thiz, long inputImage, float alpha, ProcessingOutput out);
}
