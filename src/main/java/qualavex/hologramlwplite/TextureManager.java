/*
 * Keeps GL texture names in a static array indexed by slot, shared by every drawable in the
 * program. GenTextureIds must run in the current GL context before any SetupTexture or
 * BindTexture, and again for a new context, because the names belong to the context.
 */
package qualavex.hologramlwplite;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one GL texture id per slot: 0 the background box, 1 and 3 the loading spinner, 2 the
 * custom object.
 */
public class TextureManager {
	/**
	 * Every entry is 0 until GenTextureIds fills them, and binding 0 selects GL's default texture.
	 */
	private static int[] iTextureIds = new int[4];
	
	public static void GenTextureIds(GL10 gl) {
		gl.glGenTextures(iTextureIds.length, iTextureIds, 0);
	}
	
	public static void SetupTexture(GL10 gl, int iSlot, Bitmap bitmap) {
		BindTexture(gl, iSlot);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// REPEAT makes texture coordinates outside 0 to 1 tile the image instead of clamping it.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		// The bitmap becomes mip level 0 with no border. The caller still owns the bitmap and may
		// recycle it afterwards.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	
	public static void BindTexture(GL10 gl, int iSlot) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, iTextureIds[iSlot]);
	}
}
