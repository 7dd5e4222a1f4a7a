package qualavex.hologramlwplite;

/**
 * The inner piece of the loading spinner: a small triangle pointing outwards, with its own
 * texture slot.
 */
public class LoadingObject2 extends LoadingObject {
	public LoadingObject2() {
		super(new float[] {0.2f, -0.15f, 0, 0.6f, 0, 0, 0.2f, 0.15f, 0, 0.6f, 0, 0}, 3);
	}
}
