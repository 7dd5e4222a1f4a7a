package qualavex.hologramlwplite;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
	private int iRetries = 0;

	@Override
	public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
			EGLConfig config, Object nativeWindow) {
        // If creation throws or gives null, the method waits 10 ms and calls itself again, up to
        // 100 times. After that it returns null.
        EGLSurface retval = null;
		try {
            retval = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        }
        catch (Exception e) {
        	//do nothing
        }
        
		if (retval == null && iRetries++ < 100) {
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            	//do nothing
            }
            retval = createWindowSurface(egl, display, config, nativeWindow);
		}
		iRetries = 0;
        return retval;
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);		
	}  
}
