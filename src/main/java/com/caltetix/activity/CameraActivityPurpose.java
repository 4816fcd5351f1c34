/*
 * Two constants, UploadContract and Supporting, are all this enum holds.
 */
package com.caltetix.activity;

public enum CameraActivityPurpose {
	UploadContract,Supporting,
}
