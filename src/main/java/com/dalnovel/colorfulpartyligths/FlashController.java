/*
 * Turns the torch of the first camera id the CameraManager lists on or off. The constructor looks
 * up that id once, and turnOn and turnOff both go through setTorch. Camera access errors are
 * printed and then ignored.
 */
package com.dalnovel.colorfulpartyligths;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

/**
 * Switches the torch of the first camera. With no camera it does nothing.
 */
public class FlashController {

	private final CameraManager cameraManager;
	private String cameraId;

	public FlashController(Context context) {
		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] ids = cameraManager.getCameraIdList();
			if (ids.length > 0)
				cameraId = ids[0];
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	public void turnOn() {
		setTorch(true);
	}

	public void turnOff() {
		setTorch(false);
	}

	private void setTorch(boolean on) {
		// cameraId stays null when the id list was empty or could not be read, so each torch call
		// stops here.
		if (cameraId == null)
			return;
		try {
			cameraManager.setTorchMode(cameraId, on);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
}
