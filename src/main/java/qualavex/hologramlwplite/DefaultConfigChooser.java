/*
 * Supplies the EGL configuration that GLThread's startEgl uses for both the rendering context and
 * the window surface.
 */
package qualavex.hologramlwplite;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the first configuration with a 16 bit depth buffer.
 */
class DefaultConfigChooser implements EGLConfigChooser {

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		// The attribute list sets only the depth size and ends with EGL_NONE. The match count goes
		// into a discarded array, so if nothing matches, configs[0] stays null.
		egl.eglChooseConfig(display, new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE}, configs, 1, new int[1]);
		return configs[0];
	}
}
