/*
 * Stand-in for CameraUtils of Trinea's android-common library (cn.trinea.android.common), which is
 * not served. The program's own com.caltetix.marsbase.utils.CameraUtils has these five methods;
 * this class hands each call to it, except that it opens the back-facing camera for real (the
 * program's own openBackFacingCamera opens none).
 */
package cn.trinea.android.common.util;

import android.app.Activity;
import android.hardware.Camera;

@SuppressWarnings("deprecation")
public class CameraUtils {

	public static Camera openBackFacingCamera() {
		int id = com.caltetix.marsbase.utils.CameraUtils.getBackFacingCameraId();
		return id < 0 ? null : com.caltetix.marsbase.utils.CameraUtils.openCamera(id);
	}

	public static boolean isCameraTorchOpen(Camera camera) {
		return com.caltetix.marsbase.utils.CameraUtils.isCameraTorchOpen(camera);
	}

	public static void changeRotationForSavingFile(Activity activity, Camera camera) {
		com.caltetix.marsbase.utils.CameraUtils.changeRotationForSavingFile(activity, camera);
	}

	public static void openCameraTorch(Camera camera) {
		com.caltetix.marsbase.utils.CameraUtils.openCameraTorch(camera);
	}

	public static void closeCameraTorch(Camera camera) {
		com.caltetix.marsbase.utils.CameraUtils.closeCameraTorch(camera);
	}
}
