package qualavex.hologramlwplite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.FloatMath;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

//=================================

public class Custom implements Runnable{
	
	private Bitmap bitmapCustom;
       
    /**
     * The file this instance loads. The texture lookup relies on it too.
     */
    private String sFilename = "cubetex.obj";
    
    // obj/texture file loaded
    private boolean bObjLoaded = false;
    private boolean bBuffers = false;
    private boolean bTextureReady = false;
    
    //vertices
	private FloatBuffer vertexBuffer;
	
	private FloatBuffer textureBuffer;
	
    private ShortBuffer faceBuffer;
    
    int iFaceSize = 0;
    
  	private FloatBuffer normalBuffer;
	  	
	private String sTextureGlobal = "red";
	
	static int iTemp = 0;
	   
    private int iLineNo = 0;
	 
	public Context context;
	
	public boolean bLoadingFile = false;
	
	public Custom(Context _context, String _sFilename){
    	context = _context;
    	sFilename = _sFilename;
    	bObjLoaded = false;
    	bBuffers = false;
    	bTextureReady = false;
    	bLoadingFile = false;
    	LoadFileThread();
	}	
	
	//--------------------------------------------------------------------------------------------------------------------------    	
	
	public void Destroy(){
		bTextureReady = false;
		// If any buffer or the bitmap is null, as before loading finishes, the exception skips the
		// remaining steps and is only logged.
		try{
			vertexBuffer.clear();
			textureBuffer.clear();
			faceBuffer.clear();
			normalBuffer.clear();
			
			 vertexBuffer = null;
			 textureBuffer = null;
			 faceBuffer = null;
			 normalBuffer = null;
			 
			 bitmapCustom.recycle();
			 bitmapCustom = null;
		} catch (Exception e){
			Log.e("Custom.Destroy", "Error when clearing buffers: " + e.toString());
		}
	}
	//--------------------------------------------------------------------------------------------------------------------------    	
	
	public boolean LoadFileThread(){
		
        // Toast needs a thread with a Looper, so Custom must be constructed on such a thread.
        // Parsing itself runs on the new thread.
        Toast.makeText(context, "Loading object", Toast.LENGTH_SHORT).show();
	    Thread thread = new Thread(this);
        thread.start();
        
		return true;
	}
	
	@Override
	public void run() {
		bBuffers = false;
		bObjLoaded = false;
		bLoadingFile = true;
		LoadObjFile(context, sFilename);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------    	
		
	// Reads the specified OBJ file (from the sdcard or the assets), no mtl parsing
	@SuppressLint("SdCardPath")
	private void LoadObjFile(Context context,String sFilename) {
		
		// Requests a collection before the temporary lists are filled.
		System.gc();
		
		Buffers bfThread = new Buffers();
		
		bObjLoaded = false;
		
		bInitGroups = true;
		
		bTextureReady = false;
		
		VertexGroup[] vGroup = new VertexGroup[0];

		InputStream is = null;
		try {
			iLineNo = 0;
						
			// Paths starting with /sdcard/, /mnt/ or the external storage folder are read from the
			// file system. Any other name is opened as an asset.
			if(sFilename.startsWith("/sdcard/") || sFilename.startsWith("/mnt/") || sFilename.startsWith(Tools.strExternalDataDir)){
				Tools.stat("LoadObjFile","FILE STARTS WITH /SDCARD/");
				File f;
				f = new File(sFilename);
				is = new FileInputStream(f);
			} else {
				Tools.stat("LoadObjFile","LOADING ASSET NOT SDCARD" );
				is = context.getAssets().open(sFilename);
			}
			
			/*
			 * create a buffered reader around our input stream 'is' with an 8k buffer
			 */
			BufferedReader buf = new BufferedReader(new InputStreamReader(is), 8192);

			/*
			 * check each line in turn and look for the start of any useful lines
			 * we care about
			 */
			data = null;
			iRowCount = 0;
			while ((data = buf.readLine()) != null) {
				iLineNo++;
				// "vn" and "vt" are tested before "v ". The vertex test also needs the trailing
				// space, so these lines are never read as positions.
				if (data.startsWith("vn")) {
					// normals in the file are ignored, they are calculated after loading
				} else if (data.startsWith("vt")) {
					// texture coordinate: u v, v is flipped
					// vt 0.875000 0.750000
					line = data.replace("vt ", "");
					points = line.split(" ");
					// V is flipped because image rows run top-down while GL texture coordinates
					// run bottom-up. For example, 0.75 becomes 0.25.
					bfThread.lTextureListTMP = AddTexture(Float.parseFloat(points[0]), 1.0f - Float.parseFloat(points[1]), bfThread.lTextureListTMP);
				} else if (data.startsWith("v ")) {
					// get the vertex data, add to the temp storage
					// v -0.034833 -0.229750 -0.199799
					line = data.replace("v ", "");
					String[] points = line.split(" ");
					float vx = Float.parseFloat(points[0]);
					float vy = Float.parseFloat(points[1]);
					float vz = Float.parseFloat(points[2]);
					bfThread.lVerticesListTMP = AddVertex(vx, vy, vz, bfThread.lVerticesListTMP);
				} else if (data.startsWith("f ")) { 
					// we have a face (triangle): vertex/texture/normal indexes for each corner
					// f 45/39/45 44/40/44 43/41/43
					
					// remove f then split on spaces for each set of sets
					line = data.replace("f ", "");
					face_normal_texture = line.split(" ");
					
					// obtain first element, then the vertex and texture index in that element.
					tridata1 = face_normal_texture[0].split("/");
					// OBJ indices are 1-based, so "45" becomes 44. Short.parseShort throws above
					// 32767, which stops parsing at this line. The faces read so far are still
					// turned into buffers.
					b1 = (short) (Short.parseShort(tridata1[0]) - 1);	
					
					// The texture index is only read when the text between the slashes is
					// non-empty, as in "45/39/45" but not "45//45" or a plain "45". Otherwise t1
					// keeps its value from earlier faces, starting at -1.
					if (tridata1.length > 1 && tridata1[1].length()>0){		
						t1 = Integer.parseInt(tridata1[1].trim()) - 1;
					}
					
					// tridata1[2] is the normal, we disregard this, leaving option to not provide normals
					
					tridata2 = face_normal_texture[1].split("/");
					b2 = (short) (Short.parseShort(tridata2[0]) - 1);	
					
					if (tridata2.length > 1 && tridata2[1].length()>0){		
						t2 = Integer.parseInt(tridata2[1].trim()) - 1;
					}
					
					tridata3 = face_normal_texture[2].split("/");
					b3 = (short) (Short.parseShort(tridata3[0]) - 1);	
					
					if (tridata3.length > 1 && tridata3[1].length()>0){		
						t3 = Integer.parseInt(tridata3[1].trim()) - 1;
					}
						
					// initialize the groups to equal the number of vertices
					if (bInitGroups){
						bInitGroups = false;
						// Groups are sized on the vertex count seen at the first face. A "v" line
						// after the first face has no group, so a face that uses it throws and
						// ends parsing in the catch below.
						vGroup = new VertexGroup[bfThread.lVerticesListTMP.size()];				
						for(int k = 0; k < bfThread.lVerticesListTMP.size(); k++){
							vGroup[k] = new VertexGroup();
						}					
					}
					
					// Order matters here: the group records the linear list size before this
					// face's nine floats are added. Corners then sit at offsets +0, +3 and +6. For
					// example, on the third face the size is 18, so the normals land at 18, 21 and
					// 24.
					vGroup = AddIndexToGroup(b1, b2, b3, vGroup, bfThread.lLinearVerticesTMP.size());
					bfThread.lLinearVerticesTMP = AddVertexStorageList(b1, b2, b3, bfThread.lVerticesListTMP,bfThread.lLinearVerticesTMP);
					bfThread.lLinearTexturesTMP = AddTextureStorageList(t1, t2, t3, bfThread.lTextureListTMP,bfThread.lLinearTexturesTMP);
									

					// Each face index equals the running count (0, 1, 2, 3, ...). Every triangle
					// corner gets its own entry in the linear vertex, texture and normal lists, so
					// the lists stay aligned index for index.
					bfThread.lLinearFacesTMP.add(bfThread.lLinearFacesTMP.size());
					bfThread.lLinearFacesTMP.add(bfThread.lLinearFacesTMP.size());
					bfThread.lLinearFacesTMP.add(bfThread.lLinearFacesTMP.size());								

				}
				
				iRowCount++;

			}
			data = null;
		} catch (IOException e) {

			Log.e("FileLoad", "IOException: Line: " + iLineNo + ", " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			
			Log.e("FileLoad", "Error occurred: Line: " + iLineNo + ", " + e.toString());
			e.printStackTrace();

        } finally {
        	data = null;
        	// Closing the stream also releases the reader around it.
        	try {
        		if (is != null)
        			is.close();
        	} catch (IOException e) {
        		// Ignore.
        	}
        }

		Tools.stat("LoadObjFile", "load complete");
		
		// NOW FLESH IT OUT
		// 1.  Calculate the face normals, based on triangle drawn
		// 2.  Calculate the vertex normals
		
		Tools.stat("LoadObjFile", "Calculating normals");
		// The face index list is the identity sequence, so f*3 addresses the linear vertex list
		// directly. The cross products are not normalized here, and their length is twice the
		// triangle area. As a result, the averaging step weights larger faces more before
		// Normalize runs.
		bfThread.lLinearNormalsTMP = calculateFaceNormal(bfThread.lLinearFacesTMP, bfThread.lLinearVerticesTMP,bfThread.lLinearNormalsTMP);
		
		// Set before the normals are finished. Drawing still waits until bBuffers is set by
		// InitializeBuffers.
		bObjLoaded = true;
		Tools.stat("LoadObjFile", "averaging normals");
		
		bfThread.lLinearNormalsTMP = AverageVertexNormals(vGroup, bfThread.lLinearNormalsTMP);
		
		Tools.stat("LoadObjFile", "normalizing");		
		
		bfThread.lLinearNormalsTMP = Normalize(bfThread.lLinearNormalsTMP);
		
		Tools.stat("LoadObjFile", "initializing buffers");
		
		InitializeBuffers(bfThread);
		
		bLoadingFile = false;
		
		// Runs after InitializeBuffers has copied the lists into the GL buffers.
		bfThread.Destroy();
		
		for (int l=0;l<vGroup.length;l++){
			vGroup[l].Destroy();
		}
		vGroup = null;
	}
    
	// iLSize is the LinearList size which will be used to access the associated normal
	private VertexGroup[] AddIndexToGroup(short b1, short b2, short b3,VertexGroup[] vGroup, int iLSize){
		// There is one group per OBJ vertex. Each group collects the linear normal offset of every
		// corner that uses that vertex.
		vGroup[b1].AddToGroup(iLSize);	
		vGroup[b2].AddToGroup(iLSize + 3);	
		vGroup[b3].AddToGroup(iLSize + 6);
		return vGroup;
	}
	
	private List<Float> AddVertexStorageList(short v1, short v2, short v3, List<Float>lVList,List<Float>lLinearVList){

		lLinearVList.add(lVList.get(v1*3));		
		lLinearVList.add(lVList.get(v1*3+1));
		lLinearVList.add(lVList.get(v1*3+2));
		 
		lLinearVList.add(lVList.get(v2*3));		
		lLinearVList.add(lVList.get(v2*3+1));
		lLinearVList.add(lVList.get(v2*3+2));

		lLinearVList.add(lVList.get(v3*3));		
		lLinearVList.add(lVList.get(v3*3+1));
		lLinearVList.add(lVList.get(v3*3+2));
		
		return lLinearVList;
	}
	
	private List<Float> AddTextureStorageList(int t1, int t2,int t3, List<Float>lTList,List<Float>lLinearTList){
		
		// Only t1 is tested. When it is -1, this face adds no texture coordinates.
		if (t1 != -1){
			
			lLinearTList.add(lTList.get(t1*2));		
			lLinearTList.add(lTList.get(t1*2+1));
			
			lLinearTList.add(lTList.get(t2*2));		
			lLinearTList.add(lTList.get(t2*2+1));		
		
			lLinearTList.add(lTList.get(t3*2));		
			lLinearTList.add(lTList.get(t3*2+1));
		}
		
		return lLinearTList;
	}
	
	private List<Float> AddTexture(float tu, float tv ,List<Float> lTList_)
	{
		lTList_.add(tu);
		lTList_.add(tv);
		return lTList_;
	}
	
	private void InitializeBuffers(Buffers bf_)
	{
		iFaceSize = bf_.lLinearFacesTMP.size();
		
		// try clear the buffers first before trying to create them, fresh start
		try{
			// clear() only resets position and limit and frees nothing. The buffers are replaced
			// below in any case. A buffer that does not exist yet throws a NullPointerException,
			// which is ignored.
			byteBuf.clear();
		} catch (NullPointerException e) {
			// null pointer exception likely, ignore
		}
		
		try{
			vertexBuffer.clear();
		} catch (NullPointerException e) {
			// null pointer exception likely, ignore
		}
		
		try{
			textureBuffer.clear();
		} catch (NullPointerException e) {
			// null pointer exception likely, ignore
		}
		
		try{
			faceBuffer.clear();
		} catch (NullPointerException e) {
			// null pointer exception likely, ignore
		}
		
		Tools.stat("InitializeBuffers",  "lLinearVertices");
		
		// Vertices
		byteBuf = ByteBuffer.allocateDirect(bf_.lLinearVerticesTMP.size() * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asFloatBuffer();
	
		vertexBuffer.put(GetVertexArray(bf_.lLinearVerticesTMP));
		// After put, the position is at the end. It is reset so GL reads from the first element.
		vertexBuffer.position(0);
		
		Tools.stat("InitializeBuffers", "clearing vertex");
		

		// Textures
		Tools.stat("InitializeBuffers", "texture check");
		bf_.lLinearTexturesTMP = TextureCheck(bf_.lLinearTexturesTMP, bf_.lLinearVerticesTMP);
		bf_.lLinearVerticesTMP.clear();
		
		Tools.stat("InitializeBuffers", "textures");
		byteBuf = ByteBuffer.allocateDirect(bf_.lLinearTexturesTMP.size() * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuf.asFloatBuffer();
		textureBuffer.put(GetTextureArray(bf_.lLinearTexturesTMP));
		textureBuffer.position(0);
		
		Tools.stat("InitializeBuffers", "clearing textures");
		
		bf_.lLinearTexturesTMP.clear();				

		// Faces
		Tools.stat("InitializeBuffers", "faces");
		faceBuffer = ShortBuffer.allocate(bf_.lLinearFacesTMP.size());
		faceBuffer.put(GetFacesArray(bf_.lLinearFacesTMP));
		faceBuffer.position(0);
		
		Tools.stat("InitializeBuffers", "clearing faces");
		
		bf_.lLinearFacesTMP.clear();

		// Normal Buffer
		Tools.stat("InitializeBuffers", "normals");
		byteBuf = ByteBuffer.allocateDirect(bf_.lLinearNormalsTMP.size() * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		normalBuffer = byteBuf.asFloatBuffer();
		normalBuffer.put(GetNormalListArray(bf_.lLinearNormalsTMP));
		normalBuffer.position(0);
		
		Tools.stat("InitializeBuffers", "clearing normals");
				
		bf_.lLinearNormalsTMP.clear();
		
		bBuffers = true;
	}
	
	private List<Float> Normalize(List<Float> lLinearN){
		
		float x, y, z;
		double l;
		
		try {
			for(int i = 0; i < lLinearN.size();i+=3) {
					
				x = lLinearN.get(i);
				y = lLinearN.get(i+1);
				z = lLinearN.get(i+2);
					
				// Each normal is divided by its own length, so every triple leaves with length 1.
				// A zero-length one, as on a degenerate triangle, stays (0, 0, 0).
				l = FloatMath.sqrt (x * x + y * y + z * z); //Square root for length
				if (l == 0)
					continue;
					
				x /= l;
				y /= l;
				z /= l;
					
				lLinearN.set(i,x);		
				lLinearN.set(i+1,y);	
				lLinearN.set(i+2,z);	
			}
				
			return lLinearN;
		} catch (Exception e) {
		    Log.e("Normalize", "Exception: " + e.toString());
		}
		return lLinearN;
	}
	
	private List<Float> AverageVertexNormals(VertexGroup[] vGroup,List<Float> lLinearN)
	{
		int iNormalIndex = 0;
		List<Integer> lIndexes = new ArrayList<Integer>();
		
		float nx,ny,nz;
		
		try {
			for(int i = 0; i < vGroup.length;i++) {
				
				if (vGroup[i].lVertexList != null)
				{
					lIndexes = vGroup[i].lVertexList;
					
					nx = 0.0f;
					ny = 0.0f;
					nz = 0.0f;
					
					// sum the normals of every use of this vertex, then write the sum back to each
					if (lIndexes.size() > 1)
					{
						// A vertex used by only one corner keeps its face normal. Shared vertices
						// get the summed normal written to every corner, which gives smooth
						// shading once Normalize makes it unit length.
						for(int n = 0; n < lIndexes.size();n++) {
							iNormalIndex = lIndexes.get(n);
							nx += lLinearN.get(iNormalIndex);
							ny += lLinearN.get(iNormalIndex+1);
							nz += lLinearN.get(iNormalIndex+2);
						}
						
						for(int n = 0; n < lIndexes.size();n++) {
							iNormalIndex = lIndexes.get(n);

							lLinearN.set(iNormalIndex,nx);
							lLinearN.set(iNormalIndex + 1, ny);
							lLinearN.set(iNormalIndex + 2, nz);
						}
						
					}
					// lIndexes aliases the group's own list, so this empties the group after its
					// normals are written.
					lIndexes.clear();
						
				}
			}
			
			return lLinearN;
			
		} catch (Exception e) {
		    Log.e("AverageVertexNormals", "Exception: " + e.toString());
		}
		return lLinearN;
	}
	
	private List<Float> TextureCheck(List<Float> lLinearT, List<Float> lLinearV)
	{
		if (lLinearT.size() <= 0)
		{
			int iSize = lLinearV.size()/3;
			
			for(int i=0;i<iSize;i++){
				lLinearT.add(0.0f);		
				lLinearT.add(0.0f);
				
				lLinearT.add(1.0f);
				lLinearT.add(0.0f);
	
				lLinearT.add(1.0f);
				lLinearT.add(1.0f);
			}
		
			return lLinearT;
		}
		return lLinearT;		
	}
	//-----------------------------------------
	public static float[] GetTextureArray(List<Float> lLinearT){
		float[] textureArray = new float[lLinearT.size()];
		
		for(int i = 0; i < lLinearT.size(); i++) {
			  textureArray[i] = lLinearT.get(i);
		}
		return textureArray;
	}
	
	//-----------------------------------------
	public void draw(GL10 gl) {

		try{
			// The loader thread sets both flags. Until then, draw does nothing.
			if (bObjLoaded && bBuffers)		// make sure anything not fully initialized doesn't try drawing..
			{
				if (bTextureReady)
				{
					// Texture slot 2 is the same one the texture loaders pass to SetupTexture.
					TextureManager.BindTexture(gl, 2);
				}
				
				// enable all your buffers here

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
				
				if (!(sTextureGlobal.contains("none")|| sTextureGlobal.contains("None"))){
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
				}
				
				try{
					// iFaceSize counts indices, three per triangle, not triangles.
					gl.glDrawElements(GL10.GL_TRIANGLES, iFaceSize,	GL10.GL_UNSIGNED_SHORT, faceBuffer);
				} catch (Exception e) {
				    Log.e("draw", "Exception: " + e.toString());
				}

				// Disabled again so later draws do not pick up this object's array pointers.
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				
			}
		} catch(Exception e){
			
		}
	}	
	
	//----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static List<Float> AddVertex(float VX, float VY, float VZ, List<Float> lVList_)
	{
		lVList_.add(VX);
		lVList_.add(VY);
		lVList_.add(VZ);
		return lVList_;
	}
	
	//-----------------------------------------
	public static float[] GetNormalListArray(List<Float> lLinearN){
		float[] normalArray = new float[lLinearN.size()];
		
		for(int i = 0; i < lLinearN.size(); i++) {
			  normalArray[i] = lLinearN.get(i);
		}
		return normalArray;
	}

	public static float[] GetVertexArray(List<Float> lLinearV){   
		float[] verticesArray = new float [lLinearV.size()];
		
		for(int i = 0; i < lLinearV.size(); i++) {
		  verticesArray[i] = lLinearV.get(i);
		}
		return verticesArray;
		
	}
	
	public static short[] GetFacesArray(List<Integer> lLinearF){
		short[] facesArray = new short[lLinearF.size()];
		
		for(int i = 0; i < lLinearF.size(); i++) {
			  // Indices are narrowed to short. GL reads them as unsigned, so values up to 65535
			  // still arrive intact. For example, 40000 is cast to -25536, whose bits GL reads
			  // back as 40000.
			  facesArray[i] = lLinearF.get(i).shortValue();		 
		}
		return facesArray;
	}
 
 public static float[] VectorOffset(float Ax, float Ay, float Az, float Bx, float By, float Bz)
 {
 	float nx = 0.0f;
 	float ny = 0.0f;
 	float nz = 0.0f;
 	
 	// SUBTRACTION
 	nx = Ax - Bx;
 	ny = Ay - By;
 	nz = Az - Bz;
 	
 	float[] rArray = {nx, ny, nz};
 	return rArray;
 }
 
 //--------------------------------------------------------------------------------------------------------------------------   
 //Cross Product
 //if P1 is a 3-component vector with coordinates (x1, y1, z1), and P2 is a 3-component vector with coordinates (x2, y2, z2),
 //then the cross product, P3 = P1 x P2 is 
 //
 //x = (y1 * z2) - (z1 * y2)
 //y = (z1 * x2) - (x1 * z2)
 //z = (x1 * y2) - (y1 * x2)
 
 // returns the cross product of A and B
 public static float[] VectorGetNormal(float[] A, float[] B)
 {
 	float Ax = A[0];
 	float Ay = A[1];
 	float Az = A[2];
 	
 	float Bx = B[0];
 	float By = B[1];
 	float Bz = B[2];
 	
 	float nx = 0.0f;
 	float ny = 0.0f;
 	float nz = 0.0f;
 	
 	nx = (Ay * Bz - Az * By);
 	ny = (Az * Bx - Ax * Bz);
 	nz = (Ax * By - Ay * Bx);
 	
 	float[] rArray = {nx, ny, nz};
 	return rArray;
 }
 
 //--------------------------------------------------------------------------------------------------------------------------   
 
 public static float[] VectorNormalize(float[] pn) 
  {
 	float x = pn[0];
 	float y = pn[1];
 	float z = pn[2];

 	float nx = 0.0f;
 	float ny = 0.0f;
 	float nz = 0.0f;
 	
 	float len = FloatMath.sqrt(x*x+y*y+z*z);
 	// A zero-length vector returns (0, 0, 0) rather than dividing by zero.
 	if(len!=0)
 	{
 		nx = x/len;
 		ny = y/len;
 		nz = z/len;
 	}
 	float[] rArray = {nx, ny, nz};
 	return rArray;
 }
                      
 //--------------------------------------------------------------------------------------------------------------------------   
  
 public List<Float> calculateFaceNormal(List<Integer> lLinearF, List<Float> lLinearV, List<Float> lLinearN) {
	 
	 	int f1 = 0;
	 	int f2 = 0;
	 	int f3 = 0;

	 	// Facenormal is built from the linear faces
	 	// remove normals
	 	lLinearN.clear();
	 	
	 	try {
		 for(int i = 0; i < lLinearF.size();i+=3) {
		
		  	// If reading an index fails, f1..f3 keep the previous triangle's values. The error is
		  	// only logged.
		  	try{			
		  		f1 = lLinearF.get(i + 0);
		  		f2 = lLinearF.get(i + 1);
		  		f3 = lLinearF.get(i + 2);
		  			 
		  	}catch(Exception e){
		  		Log.e("calculteFaceNormal", "Error obtaining faces: " + i + ", " + e.getMessage().toString());
		  	}	

	        float v1x,v1y,v1z;
	        float v2x,v2y,v2z;
	        float v3x,v3y,v3z;
	        
	        v1x = lLinearV.get(f1 * 3 + 0); 	// x
	        v1y = lLinearV.get(f1 * 3 + 1);     // y
	        v1z = lLinearV.get(f1 * 3 + 2);     // z
	
	        v2x = lLinearV.get(f2 * 3 + 0); 	// x
	        v2y = lLinearV.get(f2 * 3 + 1);     // y
	        v2z = lLinearV.get(f2 * 3 + 2);     // z
	
	        v3x = lLinearV.get(f3 * 3 + 0); 	// x
	        v3y = lLinearV.get(f3 * 3 + 1);     // y
	        v3z = lLinearV.get(f3 * 3 + 2);     // z
	        
	        float vector1x = 0.0f, vector1y = 0.0f, vector1z = 0.0f;
	        float vector2x = 0.0f, vector2y = 0.0f, vector2z = 0.0f;
	                 
	        // Vector 1 - compute
	        vector1x = v2x - v1x;
	        vector1y = v2y - v1y;
	        vector1z = v2z - v1z;
	
	        // Vector 2 - compute
	        vector2x = v3x - v1x;
	        vector2y = v3y - v1y;
	        vector2z = v3z - v1z;
	                 
	        // Vector cross product
	        float normalx = 0.0f, normaly = 0.0f, normalz = 0.0f;
	        
	        normalx = (vector1y * vector2z) - (vector1z * vector2y);
	        // Expanded, this is vector1z*vector2x - vector1x*vector2z, the usual y term of vector1
	        // x vector2. The normal points out of the side where the corners run
	        // counter-clockwise.
	        normaly = -((vector2z * vector1x) - (vector2x * vector1z));
	        normalz = (vector1x * vector2y) - (vector1y * vector2x);
	        
	        lLinearN.add(normalx);
	        lLinearN.add(normaly);
	        lLinearN.add(normalz);
			
	        // Use the same normal for all drawn vertexes as the drawn face
	        lLinearN.add(normalx);
	        lLinearN.add(normaly);
	        lLinearN.add(normalz);

	        lLinearN.add(normalx);
	        lLinearN.add(normaly);
	        lLinearN.add(normalz);
	    }
		    
		 return lLinearN;
	 
	 	} catch(Exception e){
	 		Log.e("calculteFaceNormal", "Error occurred: " + e.toString());
	 	}
	 	
	 return lLinearN;
 }
  
  @SuppressLint("SdCardPath")
public void loadGLTexturePreset(GL10 gl, Context context, String sTexture)
  {
	  	bTextureReady = false;
	  	
	  	sTextureGlobal = sTexture;
	  	InputStream is = null;
	  	int id;
	  	
	  	Tools.stat("Custom.loadGLTexture", "sFilename: " + sFilename + ", sTexture: " + sTexture);
	  	
	  	if(sTexture.startsWith("default") || sTexture.startsWith("Default")){
	  		
	  		if(sFilename.startsWith("/sdcard/") || sFilename.startsWith("/mnt/") || sFilename.startsWith(Tools.strExternalDataDir)){
	  			Tools.stat("loadGLTextre","Loading texture from sdcard");
	  			File f;
		  			
		  		// try loading from the custom folder.
		  		f = new File(sFilename.replace(".obj", ".png"));
		  			
		  		if (!(f.exists())) {	// try loading jpg
		  			Tools.stat("texture", "trying .jpg");
		  			f = new File(sFilename.replace(".obj", ".jpg"));
		  		}
		
		  		if (!(f.exists())) {	// try loading jpeg
		  			Tools.stat("texture", "trying .jpeg");
		  			f = new File(sFilename.replace(".obj", ".jpeg"));
		  		}
		  			
		  		if (!(f.exists())) {	// try loading bmp
		  			Tools.stat("texture", "trying .bmp");
		  			f = new File(sFilename.replace(".obj", ".bmp"));
		  		}
		  		
		  		if (!(f.exists())) {	// nothing to load
		  			Log.e("loadGLTexture", "No default texture found, loading default");
		  			
		  			id = context.getResources().getIdentifier("white", "drawable", context.getPackageName());
		  			
		 			is = context.getResources().openRawResource(id);	
		 	
		  		} else {
		  			Tools.stat("texture", "exists, loading f: " + f.getPath() );		  			
		  			
		  			try {
		  				is = new FileInputStream(f);
		  			} catch (FileNotFoundException e) {
		  			  	Log.e("loadGLTexture", "Error occurred: " + e.toString());                                                                 
		  			  	// An image that cannot be opened falls back to white as well.
		  			  	id = context.getResources().getIdentifier("white", "drawable", context.getPackageName());
		  			  	is = context.getResources().openRawResource(id);
		  			}		  				 
		  		}
		  			 
	  		} else {
	  			// not on the sdcard: use the drawable named after the obj file
	  			String sDefaultFilename;
	  			
	  			// For an asset, the drawable is named after the file, so "cubetex.obj" maps to
	  			// "cubetex". getIdentifier returns 0 when no such drawable exists, which falls
	  			// back to "white".
	  			sDefaultFilename = sFilename.replace(".obj", "");

	  			id = context.getResources().getIdentifier(sDefaultFilename, "drawable", context.getPackageName());
	  			
	  			if (id == 0) {
	  				/* if this default texture doesn't exist, fail to white */
	  				Log.e("Custom.loadGLTexture", "Default texture not found: " + sDefaultFilename);
	  				id = context.getResources().getIdentifier("white", "drawable", context.getPackageName());
	  			}
	  			
	 			is = context.getResources().openRawResource(id);			  			
	  		}		  		
	  			  		
	  	} else if (sTexture.startsWith("none") || sTexture.startsWith("None")){
	  		// deleting texture if none specified in the properties
	  		Log.e("Custom.loadGLTexture", "deleting texture");
	  		loadGLTextureColor(gl, context, Color.WHITE);
	  		return;
	  		
	  		
	  	} else {
	  		// Load and set texture to the drawable with the chosen name
	 			id = context.getResources().getIdentifier(sTexture, "drawable", context.getPackageName());
	 			is = context.getResources().openRawResource(id);	 				 			
	 	
	  	}

	  	bitmapCustom = null;
	 	try {
	 	  	bitmapCustom = BitmapFactory.decodeStream(is);	  			
	 	} finally {
	 	 		// The stream is closed even if decoding throws.
	 	 		try {
	 	 			is.close();
	 	 		} catch(IOException e) {
				   // Ignore.
	 	 		}
	 	}  	
	 	
	 	TextureManager.SetupTexture(gl, 2, bitmapCustom);
	 	   
	 	// The bitmap is recycled straight after SetupTexture, so SetupTexture must be done with it
	 	// before returning.
	 	bitmapCustom.recycle();
	 	bTextureReady = true;
  }
  
  //---------------------------------
  public void loadGLTextureColor(GL10 gl, Context context, int iObjColor)
  {
	  	bTextureReady = false;
	  	sTextureGlobal = iObjColor + "";
	  	Tools.stat("loadGLTextureColorObject2OBJ","sFilename: " + sFilename+", sTexture: " + iObjColor);
	  	bitmapCustom= null;
	  	
	  	// RGB_565 has no alpha, so only the color's RGB part is kept.
	  	bitmapCustom = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	  	
	  	bitmapCustom.setPixel(0, 0, iObjColor);
	  	
	  	Tools.stat("OBJECT LoadTexColor", "iObjectColor: " + iObjColor );
	  	
	  	TextureManager.SetupTexture(gl, 2, bitmapCustom);
	  	   
	  	bitmapCustom.recycle();
	  	
	  	bTextureReady = true;
  }
  
  //---------------------------------
  public void loadGLTextureGallery(GL10 gl, Context context2, String customObjectImage) {
 		
  	if (customObjectImage != null) {   
  		if (!customObjectImage.equals("")) {
  			  			
  			try {
  				bitmapCustom = BitmapFactory.decodeFile(customObjectImage);
  							
  				Tools.stat("loadGLTextureCustomImageOBJ", "setting custom texture: " + customObjectImage);
  						
  				sTextureGlobal = customObjectImage;
  						
  				// The image is scaled to 512 by 512 whatever its aspect ratio.
  				TextureManager.SetupTexture(gl, 2, getResizedBitmap(bitmapCustom, 512, 512));
  				bitmapCustom.recycle();
  				   						
  			} catch (Exception e) {	    	 // problem loading the texture
  				// Any failure while loading the gallery image falls back to a 1x1 white texture.
  				loadGLTextureColor(gl, context, Color.WHITE);		// default to white	
  			}		    		
  		} else {
  					// image not found, default to white
  				loadGLTextureColor(gl, context, Color.WHITE);	
  		}
  				
  	} else {
  			// image not found, default to white
  			loadGLTextureColor(gl, context, Color.WHITE);	
  	}
  	
  	// mark true so it will texture next frameloop
  	bTextureReady = true;
  }

  //---------------------------------
  public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
 		int width = bm.getWidth();
 		int height = bm.getHeight();
 		// For example, a 1024x768 image scaled to 512x512 gives scales of 0.5 and about 0.667.
 		float scaleWidth = ((float) newWidth) / width;
 		float scaleHeight = ((float) newHeight) / height;
 		// CREATE A MATRIX FOR THE MANIPULATION
 		Matrix matrix = new Matrix();
 		// RESIZE THE BIT MAP
 		matrix.postScale(scaleWidth, scaleHeight);
 
 		// "RECREATE" THE NEW BITMAP
 		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

 		return resizedBitmap;
	}

	ByteBuffer byteBuf;
	
	short b1,b2,b3;
	String line, data = new String();
	String[] face_normal_texture, tridata1, tridata2, tridata3;
	String[] points;
	int iRowCount;
	int t1 = -1;
	int t2 = -1;
	int t3 = -1;
	boolean bInitGroups = true;
}
//=================================
