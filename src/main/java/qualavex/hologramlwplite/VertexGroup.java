package qualavex.hologramlwplite;

import java.util.ArrayList;
import java.util.List;

/**
 * The linear normal offsets of every triangle corner that uses one OBJ vertex.
 */
public class VertexGroup {
	public List<Integer> lVertexList = new ArrayList<Integer>();
	
	public void AddToGroup(int iIndex) {
		lVertexList.add(iIndex);
	}
	
	public void Destroy() {
		lVertexList = null;
	}
}
