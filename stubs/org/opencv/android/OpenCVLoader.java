// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader of the OpenCV Android
// SDK): loads the desktop natives (Linux x86_64 or Arm) that the org.openpnp:opencv jar carries.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    /**
     * Loads the OpenCV natives for the classes of this class loader; true when they are loaded.
     */
    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
