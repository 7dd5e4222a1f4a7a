// Device stand-in (test class path only, ahead of android-all): the phone's EGL entry point.
// getEGL() hands out the stand-in GPU instead of the native driver, which Robolectric lacks.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = StandInGpu.egl();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
