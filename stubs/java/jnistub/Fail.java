/*
 * Part of the stand-in for the native library IssacWebCMS_JNI (see NativeEngine): a failure with
 * the error code that the engine keeps as its last error.
 */
package jnistub;

final class Fail extends Exception {
	static final int FAILED = -1;
	static final int WRONG_PIN = -993;

	final int code;

	Fail(int code) {
		super("error " + code);
		this.code = code;
	}
}
