/*
 * Draws a textured quad from four corners as a single triangle strip, taking its image from one
 * TextureManager slot. Subclasses pass other corners and another slot through the protected
 * constructor. loadGLTexture must run with the GL context current, before draw, so the slot holds
 * an image.
 */
package qualavex.hologramlwplite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One blade of the loading spinner: a flat quad beside the centre, drawn several times rotated.
 */
public class LoadingObject {
	private FloatBuffer vertexBuffer;
	/**
	 * V is 1 at the two lower corners and 0 at the upper ones, which suits Android bitmaps, whose
	 * first row is the top.
	 */
	private FloatBuffer textureBuffer = Cube.MakeFloatBuffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0});
	private int iTextureSlot;
	
	public LoadingObject() {
		// x runs from 0.3 to 1.0 and y from -0.1 to 0.1, ordered lower-left, lower-right,
		// upper-left, upper-right for the strip.
		this(new float[] {0.3f, -0.1f, 0, 1.0f, -0.1f, 0, 0.3f, 0.1f, 0, 1.0f, 0.1f, 0}, 1);
	}
	
	protected LoadingObject(float[] vertices, int _iTextureSlot) {
		vertexBuffer = Cube.MakeFloatBuffer(vertices);
		iTextureSlot = _iTextureSlot;
	}
	
	public void draw(GL10 gl) {
		TextureManager.BindTexture(gl, iTextureSlot);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// A single normal facing the viewer stands in for a normal array, which this quad lacks.
		gl.glNormal3f(0, 0, 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public void loadGLTexture(GL10 gl, Context context, String sTexture) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier(sTexture, "drawable", context.getPackageName()));
		TextureManager.SetupTexture(gl, iTextureSlot, bitmap);
		// texImage2D has copied the pixels into GL, so the bitmap can be freed.
		bitmap.recycle();
	}
	
	public void Destroy() {
		vertexBuffer = null;
		textureBuffer = null;
	}
}
