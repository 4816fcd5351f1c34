/*
 * Static helpers for the legacy android.hardware.Camera API: probe whether a camera exists and
 * opens, find the back-facing camera id, and set picture rotation, focus and torch. Each parameter
 * helper reads the current Parameters, changes them and writes them back with setParameters, since
 * edits to the Parameters object alone do not reach the camera.
 */
package com.caltetix.marsbase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

@SuppressWarnings("deprecation")
public class CameraUtils {
	/**
	 * 检查是否可用相机
	 */
    public static boolean checkCameraHardware(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

	/**
	 *
	 * @return 返回空，则没问题；返回非空，则是错误信息（可显示的字符串）
     */
	public static String checkCamera(Context context) {
		// An empty string means no problem; callers test for a non-empty message.
		String errorMsg = "";
		if (!checkCameraHardware(context)) {
			errorMsg="没有可用相机";
		}
		else {
			// Opens and at once releases the default camera to probe access; open returns null
			// when there is no back-facing camera and throws an uncaught RuntimeException when
			// connecting fails.
			Camera opened = Camera.open();
			if (opened != null) {
				opened.release();
			}
			Camera c = openBackFacingCamera();
			if (c == null) {
				errorMsg="请检查相机权限是否开启";
			}
		}
		return errorMsg;
	}

	public static int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * Scans ids from 0 upward and returns the first back-facing one, or -1 when none is found.
	 */
	public static int getBackFacingCameraId() {

		// Camera Info
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		// Get the number of cameras
		int numberOfCameras = getNumberOfCameras();
		// Search for the back facing camera
		// get the first (smallest) back facing camera id
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}

		return -1;
	}

	// 不打开相机，始终返回null
	public static Camera openBackFacingCamera() throws RuntimeException {
		return null;
	}

	public static Camera openCamera(int cameraId) {
		return Camera.open(cameraId);
	}

	public static void changeRotationForSavingFile(Activity activity, Camera camera) {

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);

		int rotation = 0;

		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			default:
				break;
		}
		// Adding 360 keeps the value non-negative before the modulo: sensor orientation 90 with
		// display rotation 270 gives (90 - 270 + 360) % 360 = 180.
		int result = (cameraInfo.orientation - rotation + 360) % 360;

		Camera.Parameters params = camera.getParameters();
		params.setRotation(result);
		// The mode is set only when listed as supported, since an unsupported focus mode makes
		// setParameters throw.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(params);
	}

	/**
	 * 打开闪光灯
	 */
	public static void openCameraTorch(Camera camera){
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(p);
	}

	/**
	 * 关闭闪光灯
	 */
	public static void closeCameraTorch(Camera camera){
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(p);
	}

	/**
	 * 判断闪光灯是否打开
	 */
	public static boolean isCameraTorchOpen(Camera camera){
		Camera.Parameters p = camera.getParameters();
		// The constant is compared first, so a null flash mode gives false.
		return Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
	}
}
