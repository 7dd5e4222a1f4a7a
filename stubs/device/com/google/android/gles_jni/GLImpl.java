// Device stand-in (test class path only): replaces the phone's native GL binding, whose class
// set-up needs the GPU driver. EGL10's constants create one of these; nothing draws with it.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
