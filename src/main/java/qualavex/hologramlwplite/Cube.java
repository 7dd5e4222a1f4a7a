package qualavex.hologramlwplite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D background: a box open towards the viewer, its back wall iDepth units behind the
 * screen plane. The five walls face inwards and share one texture (slot 0).
 */
public class Cube {
	private static final int TEXTURE_SLOT = 0;
	// Half width and half height of the box; the renderer scales it to the screen.
	private static final float W = 4.0f;
	private static final float H = 6.6f;
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer normalBuffer;
	private FloatBuffer textureBuffer;
	
	public Cube(int iDepth) {
		ReInitVertex(iDepth);
		normalBuffer = MakeFloatBuffer(new float[] {
				0, 0, 1,   0, 0, 1,   0, 0, 1,   0, 0, 1,		// back
				1, 0, 0,   1, 0, 0,   1, 0, 0,   1, 0, 0,		// left
				-1, 0, 0,  -1, 0, 0,  -1, 0, 0,  -1, 0, 0,		// right
				0, -1, 0,  0, -1, 0,  0, -1, 0,  0, -1, 0,		// top
				0, 1, 0,   0, 1, 0,   0, 1, 0,   0, 1, 0});		// bottom
		float[] textures = new float[40];
		for (int i = 0; i < 5; i++) {
			System.arraycopy(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, 0, textures, i * 8, 8);
		}
		textureBuffer = MakeFloatBuffer(textures);
	}
	
	/**
	 * Rebuilds the walls for another depth. Each wall is a triangle strip of four corners, wound
	 * counter-clockwise as seen from inside the box.
	 */
	public void ReInitVertex(int iDepth) {
		float d = -iDepth;
		vertexBuffer = MakeFloatBuffer(new float[] {
				-W, -H, d,   W, -H, d,   -W, H, d,   W, H, d,		// back
				-W, -H, 0,  -W, -H, d,   -W, H, 0,  -W, H, d,		// left
				W, -H, d,    W, -H, 0,    W, H, d,    W, H, 0,		// right
				-W, H, d,    W, H, d,    -W, H, 0,    W, H, 0,		// top
				-W, -H, 0,   W, -H, 0,   -W, -H, d,   W, -H, d});	// bottom
	}
	
	public void draw(GL10 gl) {
		FloatBuffer vertices = vertexBuffer;
		TextureManager.BindTexture(gl, TEXTURE_SLOT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		for (int i = 0; i < 5; i++) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		}
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public void loadGLTexture(GL10 gl, Context context, String sTexture) {
		SetTexture(gl, BitmapFactory.decodeResource(context.getResources(),
				context.getResources().getIdentifier(sTexture, "drawable", context.getPackageName())));
	}
	
	public void loadGLTextureColorBackground(GL10 gl, Context context, int iColor) {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, iColor);
		SetTexture(gl, bitmap);
	}
	
	/**
	 * An image that cannot be read falls back to white, as Custom.loadGLTextureGallery does.
	 */
	public void loadGLTextureCustomImage(GL10 gl, Context context, String sPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(sPath);
		if (bitmap == null) {
			Tools.stat("Cube", "custom image not readable: " + sPath);
			loadGLTexture(gl, context, "white");
		} else {
			SetTexture(gl, bitmap);
		}
	}
	
	private void SetTexture(GL10 gl, Bitmap bitmap) {
		TextureManager.SetupTexture(gl, TEXTURE_SLOT, bitmap);
		bitmap.recycle();
	}
	
	public void Destroy() {
		vertexBuffer = null;
		normalBuffer = null;
		textureBuffer = null;
	}
	
	public static FloatBuffer MakeFloatBuffer(float[] values) {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(values.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuf.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
