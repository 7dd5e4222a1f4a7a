package qualavex.hologramlwplite;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the layout half a turn around its vertical axis. At half way, where the views stand edge
 * on, fromView is hidden (GONE) and toView shown.
 */
public class FlipAnimator extends Animation {
	private View fromView, toView;
	private float fCenterX, fCenterY;
	private boolean bSwapped = false;
	private Camera camera;
	
	public FlipAnimator(View _fromView, View _toView, float _fCenterX, float _fCenterY) {
		fromView = _fromView;
		toView = _toView;
		fCenterX = _fCenterX;
		fCenterY = _fCenterY;
		setDuration(500);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float fDegrees = 180.0f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// The second half turns the new view in from the other edge.
			fDegrees -= 180.0f;
			if (!bSwapped) {
				bSwapped = true;
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(fDegrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-fCenterX, -fCenterY);
		matrix.postTranslate(fCenterX, fCenterY);
	}
}
