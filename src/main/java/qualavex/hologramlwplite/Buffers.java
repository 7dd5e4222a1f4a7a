/*
 * Holds scratch lists of floats and ints plus one float array, all public for other code to fill;
 * Destroy empties every list and drops the array.
 */
package qualavex.hologramlwplite;

import java.util.ArrayList;
import java.util.List;

public class Buffers {
	public List<Float> lVerticesListTMP = new ArrayList<Float>();  
	public List<Float> lNormalsListTMP = new ArrayList<Float>();  
    public List<Float> lTextureListTMP = new ArrayList<Float>(); 
    public List<Float> lLinearNormalsTMP = new ArrayList<Float>();  
    public List<Float> lLinearTexturesTMP = new ArrayList<Float>(); 
    public List<Float> lLinearVerticesTMP = new ArrayList<Float>(); 
    public List<Integer> lLinearFacesTMP = new ArrayList<Integer>(); 
    public float[] NormalsTMP = {0};
  
	/**
	 * NormalsTMP is null after this, so it must be reassigned before it is used again.
	 */
	public void Destroy(){ 
		this.lVerticesListTMP.clear();
		this.lNormalsListTMP.clear();
		this.lTextureListTMP.clear();
	    this.lLinearNormalsTMP.clear();
	    this.lLinearTexturesTMP.clear();
	    this.lLinearVerticesTMP.clear();
	    this.lLinearFacesTMP.clear();
	    this.NormalsTMP = null;
	} 
}
