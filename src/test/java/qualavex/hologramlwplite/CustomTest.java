/*
 * Writes small OBJ files into the data folder, loads each one through Custom, and then checks the
 * vertex, normal and texture arrays that draw passes to the GL from StandInGpu, which the test
 * reads back call by call.
 */
package qualavex.hologramlwplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.StandInGpu;
import javax.microedition.khronos.opengles.GL10;

/**
 * Custom's OBJ reading, seen through what it hands GL when drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTest {
	/**
	 * Four vertices: the origin and one unit step along each of x, y and z.
	 */
	private static final String VERTICES = "v 0.0 0.0 0.0\nv 1.0 0.0 0.0\nv 0.0 1.0 0.0\nv 0.0 0.0 1.0\n";
	/**
	 * Each nonzero component of the unit vector (0, 1, 1) divided by its length, about 0.7071.
	 */
	private static final float R = (float) Math.sqrt(0.5);
	private Context context;
	private GL10 gl;

	@Before
	public void setUp() {
		context = TestSupport.setUp();
		gl = (GL10) StandInGpu.gl();
	}

	private void load(String strName, String strObj) throws Exception {
		Custom custom = new Custom(context, TestSupport.write(Tools.strHologramDataDir + strName, strObj).getPath());
		// draw is repeated until it issues glDrawElements, so the checks run only once the model
		// is ready.
		TestSupport.await(() -> {
			custom.draw(gl);
			return StandInGpu.count("glDrawElements") > 0;
		});
	}

	private static float[] floats(String strCall, int iArg, int iCount) {
		FloatBuffer buffer = (FloatBuffer) StandInGpu.last(strCall)[iArg];
		float[] values = new float[iCount];
		buffer.get(values);
		return values;
	}

	@Test
	public void sharedVerticesGetOneAveragedUnitNormalAndTexturesAreFlipped() throws Exception {
		// Two faces meet at vertices 1 and 2; the first faces +z, the second +y.
		load("two.obj", VERTICES + "vt 0.0 0.0\nvt 1.0 0.0\nvt 0.0 1.0\n"
				+ "f 1/1/1 2/2/1 3/3/1\nf 1/1/1 4/2/1 2/3/1\n");
		// Two triangles of three corners each give 6 indices.
		assertEquals(6, StandInGpu.last("glDrawElements")[1]);
		// One xyz triple for each corner: 6 corners times 3 gives 18 floats.
		assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0},
				floats("glVertexPointer", 3, 18), 1e-6f);
		// Face one's normal is +z and face two's is +y. Vertices 1 and 2 belong to both faces and
		// get (0, R, R). Vertex 3 keeps (0, 0, 1) and vertex 4 keeps (0, 1, 0).
		assertArrayEquals(new float[] {0, R, R, 0, R, R, 0, 0, 1, 0, R, R, 0, 1, 0, 0, R, R},
				floats("glNormalPointer", 2, 18), 1e-5f);
		// Each v becomes 1 - v: texture (0, 0) comes out as (0, 1), (1, 0) as (1, 1), and (0, 1)
		// as (0, 0).
		assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0},
				floats("glTexCoordPointer", 3, 12), 1e-6f);
	}

	@Test
	public void modelWithoutTextureCoordinatesGetsTheDefaultOnes() throws Exception {
		// faces with and without slashes
		load("plain.obj", VERTICES + "f 1//1 2//1 3//1\nf 1 4 2\n");
		assertEquals(6, StandInGpu.last("glDrawElements")[1]);
		// Both the double-slash face and the plain face get (0, 0), (1, 0), (1, 1) on their three
		// corners.
		assertArrayEquals(new float[] {0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1}, floats("glTexCoordPointer", 3, 12), 1e-6f);
	}
}
