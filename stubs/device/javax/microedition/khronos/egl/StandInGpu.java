// Device stand-in (test class path only): a GPU that draws nothing. Its EGL10 gives a display, one
// config, contexts whose GL is a GL10/GL11 that does nothing, and window surfaces; eglSwapBuffers
// waits for a 60 Hz frame and succeeds. Every EGL and GL call is counted by name and its last
// arguments kept, so a run can report what was drawn.
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StandInGpu implements InvocationHandler {
	private static final Map<String, Integer> calls = new ConcurrentHashMap<>();
	private static final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

	/** How often the named EGL or GL call was made. */
	public static int count(String name) {
		return calls.getOrDefault(name, 0);
	}

	/** The arguments of the named call's last use, or null. */
	public static Object[] last(String name) {
		return lastArgs.get(name);
	}

	public static void reset() {
		calls.clear();
		lastArgs.clear();
	}

	/** A GL10/GL11 whose calls do nothing but are counted. */
	public static GL gl() {
		return (GL) Proxy.newProxyInstance(StandInGpu.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class}, new StandInGpu());
	}

	static EGL egl() {
		return (EGL) Proxy.newProxyInstance(StandInGpu.class.getClassLoader(),
				new Class<?>[] {EGL10.class}, new StandInGpu());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "StandInGpu";
		}
		calls.merge(name, 1, Integer::sum);
		lastArgs.put(name, args == null ? new Object[0] : args.clone());
		switch (name) {
		case "eglGetDisplay":
			return new EGLDisplay() { };
		case "eglChooseConfig":
			if (args[2] != null) {
				((EGLConfig[]) args[2])[0] = new EGLConfig() { };
			}
			((int[]) args[4])[0] = 1;
			return true;
		case "eglCreateContext":
			final GL gl = gl();
			return new EGLContext() {
				@Override
				public GL getGL() {
					return gl;
				}
			};
		case "eglCreateWindowSurface":
			return new EGLSurface() { };
		case "eglSwapBuffers":
			Thread.sleep(16);
			return true;
		default:
			Class<?> type = method.getReturnType();
			return type == boolean.class ? (Object) true : type == int.class ? (Object) 0 : null;
		}
	}
}
