/*
 * Drives one wallpaper engine's drawing from a single thread, with the rest of the program talking
 * to it only through its synchronized methods. The engine's callbacks write flags and the size
 * under the thread's lock and then call notifyAll. The run loop waits on that same lock until it
 * is allowed to draw. Renderer callbacks and buffer swaps run outside the lock, so a callback
 * arriving mid-frame waits only for the short bookkeeping block. surfaceDestroyed and
 * requestExitAndWait block their caller until the loop has released EGL or ended.
 */
package qualavex.hologramlwplite;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The thread a GLEngine draws on. While it has a sized surface and is not paused it sets up EGL,
 * tells the renderer the surface was created and its size, then draws and swaps frame after
 * frame. When the surface goes or the engine closes, EGL is torn down on this thread.
 */
class GLThread extends Thread {
	private final GLWallpaperService.Renderer mRenderer;
	private final EGLConfigChooser mConfigChooser;
	private final EGLContextFactory mContextFactory;
	private final EGLWindowSurfaceFactory mSurfaceFactory;

	// Guarded by this.
	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	private boolean mPaused = false;
	private boolean mDone = false;
	private boolean mExited = false;
	private boolean mSizeChanged = false;
	/**
	 * Starts true so the first frame is drawn even in RENDERMODE_WHEN_DIRTY before anything asks
	 * for a render.
	 */
	private boolean mRequestRender = true;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	/**
	 * These are written only by startEgl and finishEgl, which always run with the lock held.
	 * waitForRelease reads mEglSurface to tell whether the surface is still in use.
	 */
	private EGL10 mEgl;
	private EGLDisplay mEglDisplay;
	private EGLConfig mEglConfig;
	private EGLContext mEglContext;
	private EGLSurface mEglSurface;

	GLThread(GLWallpaperService.Renderer renderer, EGLConfigChooser configChooser,
			EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory) {
		super("GLThread");
		mRenderer = renderer;
		mConfigChooser = configChooser;
		mContextFactory = contextFactory;
		mSurfaceFactory = surfaceFactory;
	}

	@Override
	public void run() {
		try {
			GL10 gl = null;
			while (true) {
				boolean bCreated = false;
				boolean bSizeChanged;
				int iWidth, iHeight;
				synchronized (this) {
					// The thread sleeps while paused, while it has no surface, while no size has
					// arrived yet (width 0), or, in dirty mode, while nobody has asked for a
					// frame. mDone overrides all of these so the thread can exit.
					while (!mDone && (mPaused || !mHasSurface || mWidth == 0
							|| (mRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !mRequestRender))) {
						// If the surface went away while EGL still holds it, everything is
						// released here and the waiter in surfaceDestroyed is woken.
						if (!mHasSurface && mEglSurface != null) {
							finishEgl();
							notifyAll();
						}
						wait();
					}
					if (mDone) {
						break;
					}
					// EGL is set up lazily, on the first pass after a surface arrives or after
					// finishEgl has cleared it.
					if (mEglSurface == null) {
						gl = startEgl();
						if (gl == null) {
							// No window surface could be made: wait for the next surface.
							finishEgl();
							mHasSurface = false;
							continue;
						}
						bCreated = true;
					}
					// A fresh surface always counts as a size change, so the renderer gets
					// onSurfaceChanged with the stored size right after onSurfaceCreated. For
					// example, a first surface of 480 by 800 gives both calls in the same pass.
					bSizeChanged = mSizeChanged || bCreated;
					mSizeChanged = false;
					mRequestRender = false;
					iWidth = mWidth;
					iHeight = mHeight;
				}
				// The size and flags were copied out under the lock, so the renderer callbacks run
				// without holding it.
				if (bCreated) {
					mRenderer.onSurfaceCreated(gl, mEglConfig);
				}
				if (bSizeChanged) {
					mRenderer.onSurfaceChanged(gl, iWidth, iHeight);
				}
				mRenderer.onDrawFrame(gl);
				// The swap presents the finished frame. In continuous mode the loop then goes
				// straight back to the waiting check.
				mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
			}
		} catch (InterruptedException e) {
			// exit
		} finally {
			// Whether the loop ended through mDone or through an interrupt, EGL is released and
			// mExited lets requestExitAndWait return.
			synchronized (this) {
				finishEgl();
				mExited = true;
				notifyAll();
			}
		}
	}

	private GL10 startEgl() {
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// The EGL version written into this array is not read.
		mEgl.eglInitialize(mEglDisplay, new int[2]);
		mEglConfig = mConfigChooser.chooseConfig(mEgl, mEglDisplay);
		mEglContext = mContextFactory.createContext(mEgl, mEglDisplay, mEglConfig);
		mEglSurface = mSurfaceFactory.createWindowSurface(mEgl, mEglDisplay, mEglConfig, mHolder);
		// When this returns null, the display and context are still set. run calls finishEgl right
		// after, which clears them.
		if (mEglSurface == null) {
			return null;
		}
		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
		return (GL10) mEglContext.getGL();
	}

	private void finishEgl() {
		if (mEglSurface != null) {
			// The context is detached from the surface before the surface is destroyed.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mSurfaceFactory.destroySurface(mEgl, mEglDisplay, mEglSurface);
			mEglSurface = null;
		}
		if (mEglContext != null) {
			mContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
			mEglContext = null;
		}
		if (mEglDisplay != null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
	}

	public synchronized void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
		notifyAll();
	}

	public synchronized void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		mHasSurface = true;
		mRequestRender = true;
		notifyAll();
	}

	/**
	 * Returns once the thread has let go of the surface.
	 */
	public synchronized void surfaceDestroyed() {
		mHasSurface = false;
		notifyAll();
		// The run loop wakes, finds no surface, calls finishEgl and then notifyAll, which ends
		// this wait. If EGL holds no surface, this returns at once.
		waitForRelease(false);
	}

	public synchronized void onWindowResize(int width, int height) {
		mWidth = width;
		mHeight = height;
		mSizeChanged = true;
		mRequestRender = true;
		notifyAll();
	}

	public synchronized void onPause() {
		mPaused = true;
		notifyAll();
	}

	public synchronized void onResume() {
		mPaused = false;
		mRequestRender = true;
		notifyAll();
	}

	public synchronized void requestExitAndWait() {
		mDone = true;
		notifyAll();
		waitForRelease(true);
	}

	/**
	 * Waits until the thread has let go of the surface, or with bExit until it has ended.
	 */
	private void waitForRelease(boolean bExit) {
		// An exit wait ends only when run's finally block sets mExited. A surface wait also ends
		// once mEglSurface is null.
		while (!mExited && (bExit || mEglSurface != null)) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller, and the wait is abandoned.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
