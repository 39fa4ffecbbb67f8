/*
 * Opens the default camera through Camera.open for OpenCameraInterface callers.
 */
package com.almetor.androidclient.ui.scan.camera.open;

import android.hardware.Camera;

/**
 * Default open camera.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
