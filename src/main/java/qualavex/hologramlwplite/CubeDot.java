package qualavex.hologramlwplite;

/**
 * A dot marker the renderer releases on Destroy. It holds no buffers of its own.
 */
public class CubeDot {
	public void Destroy() {
	}
}
