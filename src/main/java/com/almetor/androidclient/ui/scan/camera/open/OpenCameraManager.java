package com.almetor.androidclient.ui.scan.camera.open;

/** Gives the OpenCameraInterface to use. */
public final class OpenCameraManager {
	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}
}
