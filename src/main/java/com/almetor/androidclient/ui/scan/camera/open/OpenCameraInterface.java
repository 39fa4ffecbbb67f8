/*
 * Declares one method that opens and returns a Camera.
 */
package com.almetor.androidclient.ui.scan.camera.open;

import android.hardware.Camera;

/** To open Camera */
public interface OpenCameraInterface {

  Camera open();

}
