/*
 * Stand-in for FailedReason of Trinea's android-common library (cn.trinea.android.common), which
 * is not served: why ImageCache could not get an image.
 */
package cn.trinea.android.common.entity;

public class FailedReason {

	public enum FailedType {
		ERROR_IO, ERROR_OUT_OF_MEMORY, ERROR_UNKNOWN
	}

	private final FailedType failedType;
	private final Throwable cause;

	public FailedReason(FailedType failedType, Throwable cause) {
		this.failedType = failedType;
		this.cause = cause;
	}

	public FailedType getFailedType() {
		return failedType;
	}

	/**
	 * Never null.
	 */
	public Throwable getCause() {
		return cause;
	}
}
