/*
 * Draws an OpenGL ES 1.x live-wallpaper scene. The scene is an optional textured box background
 * plus an optional loaded model, and the camera moves around them as the device tilts.
 * onSurfaceCreated sets GL state, lights and textures, and onSurfaceChanged sets the viewport and
 * projection. Each onDrawFrame reads OrientationManager angles, scales, clamps and smooths them,
 * turns them into an eye position on a sphere, and draws. SetPreferences copies settings in and
 * rebuilds the model when its name changes. Pause, Resume and Destroy toggle the running flag and
 * the orientation listener, and static state is shared through Tools and OrientationManager.
 */
package qualavex.hologramlwplite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLU;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class MyRenderer implements GLWallpaperService.Renderer {
	/**
	 * Root of external storage, read once at class load; the constructor builds the app data path
	 * from it.
	 */
	public static String strExternalDataDir =
	        Environment.getExternalStorageDirectory().toString();

    // random vars.
	float fLoadingRotation = 0.0f;
	
	/**
	 * Frames left to skip drawing; onOffsetsChanged and Delay set it, and each skipped frame
	 * counts it down by one.
	 */
	int iDelay = 0;
	/**
	 * Frames that must be drawn even while iDelay is positive; Resume sets it to 10.
	 */
	int iDontFreeze = 0;
	boolean bInverted=false;
	
	boolean checkboxSwapAxis=false;
	boolean checkboxDbltap=true;
	
	/**
	 * Loaded model; null until SetPreferences sees a model name different from sPrevObject.
	 */
	Custom custom;
	private float fRotate=0.0f;
	
	private Context		 context;
	private int 		 iOCount=0;
	/**
	 * Frame interval for rechecking display orientation and re-registering the listener, i.e. once
	 * every 100 drawn frames.
	 */
	private int			 ORIENTATION_CHECK_TIMER=100;
	/**
	 * Divisors applied to tilt angles: the landscape pair when bSideways is set, otherwise
	 * XROTATION and YROTATION.
	 */
	private float		 XROTATION_LANDSCAPE=3.0f;
	private float		 YROTATION_LANDSCAPE=2.0f;
	private float		 XROTATION=4.0f;
	private float		 YROTATION=3.0f;
	private float		 _width=320.0f;
	private float		 _height=480.0f;
	private boolean 	 running = true;
	private float 		 _xo = 0;
	private float 		 _yo = 0;
	/**
	 * History of the last three raw-then-smoothed _xo/_yo values, shifted each frame for the
	 * moving average in onDrawFrame.
	 */
	private float		 prevx1=0.0f;
	private float		 prevy1=0.0f;
	private float		 prevx2=0.0f;
	private float 		 prevy2=0.0f;
	private float		 prevx3=0.0f;
	private float		 prevy3=0.0f;
	/**
	 * Angles from OrientationManager.getOrientation; only indices 1 and 2 are read.
	 */
	private float[] 	 orientation={0.0f,0.0f,0.0f};
	/**
	 * Radius of the sphere the eye moves on around the origin.
	 */
	private float 		 VIEW_HEIGHT = 10.0f;
	/**
	 * Eye offsets derived from _xo/_yo in onDrawFrame; they keep their last values when the tilt
	 * change is under 0.1.
	 */
	private double 		 horizontal_distance;
	private double 		 Zz_distance;
	private double 		 vertical_distance;
	private float 		 fRotateSpeed=1.0f;
	boolean   	         b3DBackground=false;
	boolean				 bShowObject = false;
	String 				 sObject = "cubetex.obj";
	String 				 sPrevObject = "nurb1.obj";
	String				 sSensitivity = "Full";
	int					 i3DDepth =30;
	String 				 s3dWallTexture = "metal1";
	String 				 sObjectTexture = "red";
	boolean				 bRotate=false;
	boolean				 bSideways=false;
	int					 iLightingWallAmbient=30;
	int					 iObjectLightingAmbient=30;
	int					 iSensitivity=1;
	int					 iObjectTransparency=0;
	
	int 				 iBackgroundColor=0xff0000ff;
	int                  iObjectColor=0xffff0000;
	boolean				 checkboxCustomBackgroundColor=false;
	boolean				 checkboxCustomObjectColor=false;
	
	String     		     customBackgroundImage="";
	boolean  			 checkboxCustomBackgroundImage=false;
	boolean				 checkboxCustomObjectImage=false;
	String				 customObjectImage="";
	
	float 				 objZHeight = 0;
	float 				 objScale = 0;
	
	/**
	 * LIGHT0 settings; the ambient RGB is overwritten by SetPreferences from the wall lighting
	 * percentage.
	 */
	float[] 			 light0Ambient 		= new float[] {0.3f,0.3f,0.3f,1.0f};
	float[] 			 light0Diffuse 		= new float[] {0.7f,0.7f,0.7f,1.0f};
	float[] 			 light0Emission 	= new float[] {0.5f,0.5f,0.5f,1.0f};
	float[] 			 light0Specular 	= new float[] {0.9f,0.9f,0.9f,1.0f};
	float[] 			 light0Shininess 	= new float[] {0.45f};
	float[] 			 light0Position 	= new float[] {0.0f,3.0f,5.0f,1.0f};
	float[] 			 light0Direction 	= new float[] {0.0f,0.0f,-1.0f};
	
	/**
	 * Zero ambient swapped into LIGHT1 while the background box is drawn, so the box is lit by
	 * LIGHT0 ambient only.
	 */
	float[] 			 light1ZeroAmbient 	= new float[] {0.0f,0.0f,0.0f,1.0f};
	/**
	 * LIGHT1 ambient, set from the object lighting percentage and restored after the box is drawn
	 * each frame.
	 */
	float[] 			 light1Ambient 		= new float[] {0.3f,0.3f,0.3f,1.0f};
	
	float[] 			 light1ZeroDiffuse 	= new float[] {0.0f,0.0f,0.0f,1.0f};
	float[] 			 light1Diffuse 		= new float[] {0.7f,0.7f,0.7f,1.0f};
	
	float[] 			 light1Emission 	= new float[] {0.5f,0.5f,0.5f,1.0f};
	float[] 			 light1Specular 	= new float[] {0.9f,0.9f,0.9f,1.0f};
	float[] 			 light1Shininess 	= new float[] {0.45f};
	float[] 			 light1Position 	= new float[] {0.0f,3.0f,5.0f,1.0f};
	float[] 			 light1Direction 	= new float[] {0.0f,0.0f,-1.0f};
	GL10 				 gl;
	CubeDot 			 cubeDot;
	Display 			 display;
    Point 				 size;
    Cube                 cube;
    /**
     * Display rotation in degrees (0, 90, 180 or 270) chosen by CheckOrientation; selects the
     * gluLookAt sign pattern.
     */
    int                  rotation=0;
    LoadingObject        lobject;
    LoadingObject2       lobject2;
    
    Intent serviceIntent;

	/**
	 * Tools.sdk must be set before CheckOrientation, which picks the display API by it. mkdirs
	 * creates the whole path, with .nomedia as its last directory. The box starts with the default
	 * depth of 30.
	 */
	public MyRenderer(Context c) {
        context=c;
        Tools.sdk = Build.VERSION.SDK_INT;
        
        display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        CheckOrientation();
        
        File fImageDir = new File(strExternalDataDir
				+ "/Android/data/qualavex.hologramlwplite", ".nomedia");
		if (!fImageDir.exists()) { 
			Log.e("MyRenderer", "Creating sdcard dirs" );
		
				fImageDir.mkdirs();
	
		}

        OrientationManager.startListening(c);  

        running=true;
        
        cube=new Cube(i3DDepth);
        lobject=new LoadingObject();
        lobject2=new LoadingObject2();
	}
	
	/**
	 * Stops orientation updates, then tears everything down through Destroy.
	 */
	public void release(){
		OrientationManager.stopListening();
		Destroy();
	}
	
	/**
	 * Does nothing once Pause or Destroy has cleared running. Otherwise it draws when iDelay is
	 * spent or iDontFreeze is positive, and in the forced case both counters count down. Example:
	 * iDelay 10 and iDontFreeze 0 skip ten frames, decrementing iDelay each time.
	 */
	public void onDrawFrame(GL10 gl) {

		if (running) {
			if ((iDelay <= 0) || (iDontFreeze > 0)) {
				if (iDontFreeze > 0) {
					iDontFreeze--;
					if (iDelay > 0)
						iDelay--;
				}
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // Clear

				// Pairs with the glPopMatrix at the end so every frame starts from the modelview
				// left by onSurfaceChanged.
				gl.glPushMatrix();


				if (iOCount >= ORIENTATION_CHECK_TIMER) {
					iOCount=0;
					CheckOrientation();
					OrientationManager.startListening(context);
				}
				iOCount++;

				// In landscape the whole scene is turned 90 degrees about the view axis; the model
				// undoes it later.
				if (bSideways) {
					gl.glRotatef(90, 0, 0, 1);
				} 
				prevx3=prevx2;
				prevy3=prevy2;

				prevx2=prevx1;
				prevy2=prevy1;
				prevx1=_xo;
				prevy1=_yo;
				
				// Raw angles minus 1 become tilt values. Example: orientation[2] = 5 gives _xo =
				// 4, and the portrait divide by XROTATION 4 then gives 1.0.
				this.orientation = OrientationManager.getOrientation();
				_xo = orientation[2] - 1.0f; //-1.0 is to compensate for axis rotation for landscape.
				_yo = ((orientation[1] * -1.0f) - 1.f); 
				

				// On API levels 11 to 13 the axes are swapped when the checkbox is off; on others,
				// when it is on. The swap takes _xo from index 1 and _yo from index 2.
				if (Tools.sdk == Build.VERSION_CODES.HONEYCOMB || Tools.sdk == Build.VERSION_CODES.HONEYCOMB_MR1 || Tools.sdk == Build.VERSION_CODES.HONEYCOMB_MR2) {
					if (!checkboxSwapAxis) {
						_yo=orientation[2] - 1.0f; 
						_xo = ( orientation[1] - 1.0f); //-1.0 is to compensate for axis rotation for landscape.
					} 
				} else {
					if (checkboxSwapAxis) {
						_yo=orientation[2] - 1.0f; 
						_xo = ( orientation[1] - 1.0f); //-1.0 is to compensate for axis rotation for landscape.
					}
				}
				

				if (bSideways) {
					_xo = _xo / XROTATION_LANDSCAPE;
					_yo = _yo / YROTATION_LANDSCAPE;


				} else {
					_xo = _xo / XROTATION;
					_yo = _yo / YROTATION;

				}

				// Clamps the scaled tilt to ±22.25 for x and ±29.67 for y before smoothing.
				if (_xo > 22.25) {
					_xo=22.25f;
				}
				if (_yo > 29.67) {
					_yo=29.67f;
				}

				if (_xo < -22.25) {
					_xo=-22.25f;
				}
				if (_yo < -29.67) {
					_yo=-29.67f;
				}
				
				
				// Averages the current value with the previous 1, 2 or 3 frames for sensitivity 0,
				// 1 or 2, and any other value uses 2 frames. Example at sensitivity 1: current 3,
				// prev1 1.5, prev2 0 gives (3+1.5+0)/3 = 1.5.
				if (iSensitivity==0) {
					_xo=(_xo + prevx1)/2.0f;
					_yo=(_yo + prevy1)/2.0f;
				} else if (iSensitivity==1) {
					_xo=(_xo + prevx1 + prevx2)/3.0f;
					_yo=(_yo + prevy1 + prevy2)/3.0f;
				} else if (iSensitivity==2) {
					_xo=(_xo + prevx1 + prevx2 + prevx3)/4.0f;
					_yo=(_yo + prevy1 + prevy2 + prevy3)/4.0f;
				} else {
					_xo=(_xo + prevx1)/2.0f;
					_yo=(_yo + prevy1)/2.0f;
				}

				// Recomputes the eye only when either axis moved by at least 0.1 from the previous
				// frame's value.
				if ((prevx1-_xo) >= 0.1 || (prevx1-_xo) <= -0.1 ||
						(prevy1-_yo) >= 0.1 || (prevy1-_yo) <= -0.1) {
					
					// Spherical placement: _xo tilts from straight ahead, and _yo then scales the
					// remaining depth. Example: _xo 30, _yo 0 gives horizontal cos60·10 = 5,
					// vertical sin60·10·sin90 ≈ 8.66, Zz 0. Zz uses the full VIEW_HEIGHT, not the
					// reduced distance.
					vertical_distance = Math.sin((90 - _xo) * (Math.PI / 180))
							* VIEW_HEIGHT;
					horizontal_distance = Math.cos((90 - _xo) * (Math.PI / 180))
							* VIEW_HEIGHT;
					vertical_distance = Math.sin((90 - _yo) * (Math.PI / 180))
							* vertical_distance;
					Zz_distance = (Math.cos((90 - _yo) * (Math.PI / 180)) * VIEW_HEIGHT);
				}

					// Maps the object settings around 30. Depth 30 gives offset 0 and 40 gives 10;
					// size 30 gives scale 1.0 and 15 gives 0.5.
					objZHeight = (Tools.iObjectDepth)-30;
					objScale = (float)Tools.iObjectSize / 30.0f;
						
					
					// The eye is (±horizontal, ±Zz, vertical), looking at the origin with up +y,
					// and only the signs vary. One pattern flips for rotation 270 and leaves
					// others as is; the other flips by rotation 0, 90 and 270. On API 11–13 the
					// swap flag picks the opposite pattern from other levels.
					if (Tools.sdk == Build.VERSION_CODES.HONEYCOMB || Tools.sdk == Build.VERSION_CODES.HONEYCOMB_MR1 || Tools.sdk == Build.VERSION_CODES.HONEYCOMB_MR2) {
						if (checkboxSwapAxis) {
							if (rotation == 180) {
								GLU.gluLookAt(gl, (float) horizontal_distance , (float) Zz_distance  , (float) vertical_distance, 0, 0, 0, 0, 1, 0);
							} else if (rotation == 270) {
								GLU.gluLookAt(gl, (float) -horizontal_distance , (float) -Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							} else {
								GLU.gluLookAt(gl, (float) horizontal_distance  , (float) Zz_distance  , (float) vertical_distance  , 0, 0, 0, 0, 1, 0);
							}
						} else {
							if (rotation == 0) {
								GLU.gluLookAt(gl, (float) horizontal_distance   * -1, (float) Zz_distance * -1 , (float) vertical_distance, 0, 0, 0, 0, 1, 0);
							} else if (rotation == 270) {
								GLU.gluLookAt(gl, (float) horizontal_distance   * -1, (float) Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							} else if (rotation == 90) {
								GLU.gluLookAt(gl, (float) horizontal_distance, (float) -Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							} else {
								GLU.gluLookAt(gl, (float) horizontal_distance, (float) Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							}
						}
						
					} else {
						if (checkboxSwapAxis) {
							if (rotation == 0) {
								GLU.gluLookAt(gl, (float) horizontal_distance   * -1, (float) Zz_distance * -1 , (float) vertical_distance, 0, 0, 0, 0, 1, 0);
							} else if (rotation == 270) {
								GLU.gluLookAt(gl, (float) horizontal_distance   * -1, (float) Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							} else if (rotation == 90) {
								GLU.gluLookAt(gl, (float) horizontal_distance, (float) -Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							} else {
								GLU.gluLookAt(gl, (float) horizontal_distance, (float) Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							}
						} else {
							if (rotation == 180) {
								GLU.gluLookAt(gl, (float) horizontal_distance , (float) Zz_distance  , (float) vertical_distance, 0, 0, 0, 0, 1, 0);
							} else if (rotation == 270) {
								GLU.gluLookAt(gl, (float) -horizontal_distance , (float) -Zz_distance  , (float) vertical_distance , 0, 0, 0, 0, 1, 0);
							} else {
								GLU.gluLookAt(gl, (float) horizontal_distance  , (float) Zz_distance  , (float) vertical_distance  , 0, 0, 0, 0, 1, 0);
							}
						}
					}



				// Shrinks the box in portrait and enlarges it for rotations 180 and 270. The
				// scales applied after drawing (1.6, 0.8333333) multiply back to about 1 so the
				// model is not affected.
				if (b3DBackground) {
						if (!bSideways) {
							gl.glScalef(0.625f, 0.625f, 1.0f);
						}
						if (rotation == 270 || rotation == 180) {
							gl.glScalef(1.2f, 1.2f, 1.0f);
						}
						// LIGHT0 is enabled only while the box is drawn, and LIGHT1 ambient is
						// zeroed for it. Afterwards LIGHT1 ambient returns to light1Ambient for
						// the model.
						gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT,
								light1ZeroAmbient, 0);
						gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE,
								light1Diffuse, 0);
						gl.glEnable(GL10.GL_LIGHT0);
						cube.draw(gl);
						gl.glDisable(GL10.GL_LIGHT0);
						gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, light1Ambient, 0);
						gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, light1Diffuse, 0);
						if (!bSideways) {
							gl.glScalef(1.6f, 1.6f, 1.0f);
						}
						if (rotation == 270 || rotation == 180) {
							gl.glScalef(0.8333333f, 0.8333333f, 1.0f);
						}
					}

					if (bShowObject) {
						// Halves the model space, then offsets it along z by objZHeight (worked
						// out in halved units) and applies the user scale.
						gl.glScalef(0.5f, 0.5f, 0.5f);
						gl.glTranslatef(0, 0, objZHeight);
						
						gl.glScalef(objScale, objScale, objScale);
						// Spins about y by fRotateSpeed degrees per frame, wrapping to 0 at 360;
						// with speed 1 one turn takes 360 frames.
						if (bRotate) {
							gl.glRotatef(fRotate, 0.0f, 1.0f, 0.0f);
							fRotate += fRotateSpeed;
						}
						if (fRotate >= 360.f)
							fRotate = 0;
						
						// Cancels the landscape rotation applied at the start of the frame so the
						// model stays upright.
						if (bSideways) {
							gl.glRotatef(90, 0, 0, -1);
						}
						
						if (custom != null) {
							// While the model file loads, a spinner is drawn instead. Scaling by
							// 1/objScale and then by 2 cancels the user scale and the earlier 0.5,
							// leaving unit size.
							if (custom.bLoadingFile) {
								gl.glPushMatrix();
								gl.glScalef(1.0f/objScale, 1.0f/objScale, 1.0f/objScale);
								gl.glScalef(2, 2, 2);
								// The outer shape advances 3 degrees a frame and is drawn three
								// times 90 degrees apart. The inner shape is drawn at half size
								// and ends up turning the opposite way, because the first rotation
								// is undone and a second positive one applied.
								fLoadingRotation += 3.0f;
								if (fLoadingRotation >= 360.0f)
									fLoadingRotation = 0.0f;
								gl.glRotatef(fLoadingRotation, 0, 0, -1);
								lobject.draw(gl);
								gl.glRotatef(90, 0, 0, 1);
								lobject.draw(gl);
								gl.glRotatef(90, 0, 0, 1);
								lobject.draw(gl);
								
								gl.glRotatef(fLoadingRotation, 0, 0, 1);
								gl.glScalef(0.5f, 0.5f, 0.5f);
								gl.glRotatef(fLoadingRotation, 0, 0, 1);
								lobject2.draw(gl);
								gl.glRotatef(90, 0, 0, 1);
								lobject2.draw(gl);
								gl.glRotatef(90, 0, 0, 1);
								lobject2.draw(gl);
								
								gl.glPopMatrix();
							} else {
								// Below 100, blending is on and depth testing off around the model
								// draw; both are restored afterwards for the next frame's box.
								if (iObjectTransparency != 100) {
									gl.glEnable(GL10.GL_BLEND);
									gl.glDisable(GL10.GL_DEPTH_TEST);
								}
								custom.draw(gl);
								if (iObjectTransparency != 100) {
									gl.glDisable(GL10.GL_BLEND);
									gl.glEnable(GL10.GL_DEPTH_TEST);
								}
							}
						}
						
					}
				gl.glPopMatrix();

			} else {
				// Skipped frame: only the delay counter moves and no GL calls are made.
				if (iDelay > 0)
					iDelay--;
			}

		}
	}
	
	
	/**
	 * Sets bSideways from the configuration orientation and rotation from the display. On API 7
	 * and lower, getOrientation is used and only 0 and 90 are mapped, so other values leave
	 * rotation unchanged.
	 */
	private void CheckOrientation() {
	    Configuration lConfig = context.getResources().getConfiguration();
	    if (lConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        bSideways = true;
	    }  else {
	        bSideways = false;
	    } 
	    
	    if (Tools.sdk <= Build.VERSION_CODES.ECLAIR_MR1) {
			switch (display.getOrientation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			}
	    } else {
	    	switch (display.getRotation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			}
	    }
	}

	/**
	 * Height 0 is raised to 1 so the aspect ratio never divides by zero. The size is kept for
	 * onSurfaceCreated's frustum.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (height == 0) {
			height = 1;
		}
		this._width = width;
		this._height = height;
		// Things to do when on the phone surface has been changed
		gl.glViewport(0, 0, width, height); // Setting the viewport
		gl.glMatrixMode(GL10.GL_PROJECTION); // Setting Projection Mode
		gl.glLoadIdentity(); // Reseting the coordinate system

		// 45° vertical field of view, near plane 0.1, far plane 100; this replaces any projection
		// set in onSurfaceCreated.
		GLU.gluPerspective(gl, 45.0f, ((float) width / (float) height), 0.1f,
				100.0f); // Setting perspective
		gl.glMatrixMode(GL10.GL_MODELVIEW); // Setting model mode
		gl.glLoadIdentity(); // Reseting the coordinate

		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		// Default vertex colour alpha comes from transparency. Example: 25 gives (100-25)/100 =
		// 0.75.
		gl.glColor4f(1.0f, 1.0f, 1.0f,(float)(100-iObjectTransparency)/100.0f);
		gl.glBlendFunc(GL10.GL_ONE_MINUS_SRC_ALPHA, GL10.GL_SRC_ALPHA);


		this.CheckOrientation();

	}
	
	

	/**
	 * Runs with _width/_height from the last surface change, or 320x480 before the first one. The
	 * frustum half-width is 0.01·tan(22.5°) ≈ 0.00414.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		

		gl.glMatrixMode(GL10.GL_PROJECTION);

		// Texture ids are generated before any loadGLTexture call below uses them.
		TextureManager.GenTextureIds(gl);
		float aspectRatio = _width / _height;
		float near = 0.01f;
		float size = near * (float) Math.tan(Math.toRadians(45f) / 2);
		gl.glFrustumf(-size, size, -size / aspectRatio, size / aspectRatio, near, 100.0f);

        gl.glViewport(0, 0, (int)_width, (int)_height); // Setting the viewport
        gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DITHER);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// ACTIVATES VERTEX ARRAYS
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glEnable(GL10.GL_LIGHT1);
		
		
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light0Ambient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, light0Diffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, light0Specular, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SHININESS, light0Shininess, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Position, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPOT_DIRECTION, light0Direction, 0);
		gl.glLightf(GL10.GL_LIGHT0, GL10.GL_SPOT_CUTOFF, 45);
		
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, light1Ambient, 0);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, light1Diffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, light1Specular, 0);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SHININESS, light1Shininess, 0);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, light1Position, 0);
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPOT_DIRECTION, light1Direction, 0);
		gl.glLightf(GL10.GL_LIGHT1, GL10.GL_SPOT_CUTOFF, 45);

		
		Tools.stat("BG loadingGLTex", "color: " + checkboxCustomBackgroundColor + ", gallery:" + checkboxCustomBackgroundImage);
		
		// Background texture priority: solid colour first, then gallery image, then the preset
		// wall texture. The model uses the same order below.
		if (checkboxCustomBackgroundColor) {
			cube.loadGLTextureColorBackground(gl, context, iBackgroundColor);
		} else {
			if (checkboxCustomBackgroundImage) {
				cube.loadGLTextureCustomImage(gl, context, customBackgroundImage);
			} else {
				cube.loadGLTexture(gl, context, s3dWallTexture);	//custom 3d wall texture
			}
		}
		
		// Skipped while no model exists; a model created later by SetPreferences gets its texture
		// on the next surface creation.
		if (custom != null) { // load background colour or texture and bright for
								// custom object
			Tools.stat("OBJ loadingGLTex", "color: " + checkboxCustomObjectColor + ", gallery:" + checkboxCustomObjectImage);
			if (checkboxCustomObjectColor) {
				custom.loadGLTextureColor(gl,context, iObjectColor);
			} else {
				if (checkboxCustomObjectImage) {
					custom.loadGLTextureGallery(gl, context, customObjectImage);
				} else {
					custom.loadGLTexturePreset(gl, context, sObjectTexture); //custom object texture from preset
				}
			}
		}
	
        lobject.loadGLTexture(gl, context, "wood2");
        lobject2.loadGLTexture(gl, context, "wood3");
		
		
		// Restarts orientation updates and reads the rotation again after a new GL context.
		OrientationManager.startListening(context);
		this.CheckOrientation();
	}
	
	
	/**
	 * Holds drawing for the next 10 frames whenever the wallpaper offsets change.
	 */
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		iDelay = 10;
	}
	
	/**
	 * Compares the display's pixel size. Equal sides give square, narrower width gives portrait,
	 * otherwise landscape; for example 1080x1920 is portrait.
	 */
	public int getScreenOrientation() {
		size = new Point();
		display.getSize(size);
	    int orientation;
	    if (size.x == size.y) {
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else {
	        if (size.x < size.y) {
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        } else { 
	            orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	}


	/**
	 * Copies every setting into fields read by the draw and texture code. It rebuilds the model
	 * only when its name changes, and resizes the box only when the 3D background is on and the
	 * depth differs.
	 */
	public void SetPreferences(boolean _b3dBackground, boolean _bShowObject,
			String _sObject, boolean _bOrientation, int _iObjectDepth,
			int _i3DDepth, int _iObjectSize, 
			String _s3dWallTexture, String _sObjectTexture, 
			boolean _bRotate, int _iWallLighting, 
			int _iObjectLightingAmbient, 
			int _iSensitivity, boolean _bInverted, 
			int _iObjectTransparency, int _iBackgroundColor, 
			int _iObjectColor, boolean _checkboxCustomBackgroundColor, 
			boolean _checkboxCustomObjectColor, String _customBackgroundImage, 
			boolean _checkboxCustomBackgroundImage, boolean _checkboxCustomObjectImage,
			String _customObjectImage, boolean _checkboxSwapAxis, boolean _checkboxDbltap) {
		
			b3DBackground = _b3dBackground;
			bShowObject = _bShowObject;
			sObject = _sObject;
			bRotate = _bRotate;
			iLightingWallAmbient = _iWallLighting;
			iObjectLightingAmbient = _iObjectLightingAmbient;
			iSensitivity = _iSensitivity;
			iObjectTransparency = _iObjectTransparency;
			iObjectColor = _iObjectColor;
			iBackgroundColor = _iBackgroundColor;
			customBackgroundImage = _customBackgroundImage;
			checkboxCustomBackgroundImage = _checkboxCustomBackgroundImage;
			checkboxCustomObjectImage = _checkboxCustomObjectImage;
			customObjectImage = _customObjectImage;
			s3dWallTexture = _s3dWallTexture; //wall texture
			sObjectTexture = _sObjectTexture; //object texture
			checkboxSwapAxis = _checkboxSwapAxis;
			checkboxDbltap = _checkboxDbltap;
			
			Tools.stat("SetPrefs", "customObjectImage: " + customObjectImage);
		
			// A name equal to sPrevObject, including its initial value on the first call, keeps
			// the current model (null if none was built). Otherwise the old model is destroyed
			// before the new one replaces it.
			if (!sObject.equals(sPrevObject)) {
				 if (custom != null) {
					 custom.Destroy();
				 }
				 custom = new Custom(context,sObject);
			}

			sPrevObject = sObject;

			if (_b3dBackground) {
				if (_i3DDepth != i3DDepth) {
					i3DDepth = _i3DDepth;
					if (cube != null) {
						cube.ReInitVertex(_i3DDepth);
					}
				}
			}

			// Object depth and size go to static Tools fields that onDrawFrame reads every frame.
			Tools.iObjectDepth = _iObjectDepth;
			Tools.iObjectSize = _iObjectSize;

			// Turns tilt tracking on or off; when off, OrientationManager stops listening.
			OrientationManager.bOrientation = _bOrientation;
			if (_bOrientation) {
				OrientationManager.startListening(context);
			} else {
				OrientationManager.stopListening();
			}
			
			checkboxCustomBackgroundColor=_checkboxCustomBackgroundColor;
			checkboxCustomObjectColor=_checkboxCustomObjectColor;
			
			// Converts the percentages to a grey ambient level in all three colour channels.
			// Example: 30 gives 0.3; the alpha entry stays 1.0.
			light0Ambient[2] = ((float)iLightingWallAmbient)/100.0f;
			light0Ambient[0] = light0Ambient[2];
			light0Ambient[1] = light0Ambient[2];
			
			light1Ambient[2] = ((float)iObjectLightingAmbient)/100.0f;
			light1Ambient[0] = light1Ambient[2];
			light1Ambient[1] = light1Ambient[2];
		

	}
	
	/**
	 * Stops drawing and sensor updates until Resume.
	 */
	public void Pause() {
		running = false;
		OrientationManager.stopListening();
	}
	
	public void Resume() {
		running = true;
		// Forces the next 10 frames to draw even if a delay is pending, so the scene refreshes
		// right after resuming.
		iDontFreeze = 10;
		OrientationManager.startListening(context);
	}
	
	/**
	 * Stops sensors and clears running first so onDrawFrame stops using the meshes. Each mesh is
	 * then destroyed if present and its reference cleared, and glFinish runs only if the gl field
	 * was ever set.
	 */
	public void Destroy() {
		OrientationManager.stopListening();
		Tools.stat("MyRenderer.Destroy", "destroying cube and custom");
		running = false;
		if (cube != null)
			cube.Destroy();
		cube = null;
		
		if (custom != null)
			custom.Destroy();
		custom = null;
		
		if (lobject != null) {
			Tools.stat("MyRenderer.Destroy", "destroying lobject");
			lobject.Destroy();
			lobject = null;
		}
		
		if (lobject2 != null) {
			Tools.stat("MyRenderer.Destroy", "destroying lobject2");
			lobject2.Destroy();
			lobject2 = null;
		}
		
		Tools.stat("MyRenderer.Destroy", "destroying cubeDot");
		if (cubeDot != null) {
			cubeDot.Destroy();
			cubeDot = null;
		}
		
		Tools.stat("MyRenderer.Destroy", "destroying gl");
		light1Ambient = null;
		if (gl != null) {
			gl.glFinish();
			gl = null;
		}
		Tools.stat("MyRenderer.Destroy", "destroying orientation");

		OrientationManager.Destroy();
		
	}
	
	/**
	 * Skips drawing for the given number of frames; see onDrawFrame.
	 */
	public void Delay(int delay) {
		iDelay = delay;
	}
	
	/**
	 * Handles touches only when double tap is enabled. Masking the action keeps secondary pointer
	 * downs counted as presses.
	 */
	public void DoTouchEvent(MotionEvent event) {
		if (checkboxDbltap) {
            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            if ( actionCode == MotionEvent.ACTION_POINTER_DOWN || 
            		actionCode == MotionEvent.ACTION_DOWN) {
                Tools.stat("DoTouch", "Touch event at:" + event.getX() + ", y: " + event.getY());

            	// On a detected double tap the HUD service starts once; Tools.bHud blocks further
            	// starts while it stays set.
            	if (Tools.IsDoubleTap(System.currentTimeMillis(), event.getX(), event.getY())) {
            		Tools.stat("DoTouchEvent","DOUBLE TAP!!");
            		if (!Tools.bHud) {
            			Tools.bHud = true;
            			serviceIntent = new Intent(context, HUD.class);
            			serviceIntent.setAction("qualavex.hologramlwplite.HUD");
            			context.startService(serviceIntent);
            		}
            	}
                
            }
            if ( actionCode == MotionEvent.ACTION_MOVE) {
                Tools.CheckMovement(event.getX(), event.getY());
            }
            
            // Every handled touch event blocks the calling thread for 100 ms.
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same teardown as Destroy.
	 */
	public void CleanUp() {
		Destroy();
	}
}
