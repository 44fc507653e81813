/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

/** The camera: a position and a rotation whose Z axis is the direction of view (Y points down). */
public class Camera {

	public static final int CAMERA_MOVEIN = 1;
	public static final int CAMERA_MOVEOUT = 2;
	public static final int CAMERA_MOVERIGHT = 3;
	public static final int CAMERA_MOVEUP = 4;

	final SimpleVector position = new SimpleVector();
	final Matrix back = new Matrix();

	public void setPositionToCenter(Object3D object) {
		position.set(object.getTransformedCenter());
	}

	public void align(Object3D object) {
		back.set(object.rotation);
	}

	public void rotateCameraX(float angle) {
		back.rotateAxis(back.row(0), angle);
	}

	public void moveCamera(int mode, float distance) {
		SimpleVector axis = back.row(mode == CAMERA_MOVERIGHT ? 0 : mode == CAMERA_MOVEUP ? 1 : 2);
		float d = mode == CAMERA_MOVEIN || mode == CAMERA_MOVERIGHT ? distance : -distance;
		moveCamera(axis, d);
	}

	public void moveCamera(SimpleVector direction, float distance) {
		position.x += direction.x * distance;
		position.y += direction.y * distance;
		position.z += direction.z * distance;
	}

	/** Turns the camera to look at the point, keeping Y down. */
	public void lookAt(SimpleVector target) {
		SimpleVector z = new SimpleVector(target.x - position.x, target.y - position.y, target.z - position.z);
		float len = z.length();
		if (len == 0) {
			return;
		}
		z = new SimpleVector(z.x / len, z.y / len, z.z / len);
		SimpleVector x = new SimpleVector(0, 1, 0).calcCross(z);
		float xl = x.length();
		if (xl == 0) {
			return;
		}
		x = new SimpleVector(x.x / xl, x.y / xl, x.z / xl);
		SimpleVector y = z.calcCross(x);
		float[][] rows = { { x.x, x.y, x.z }, { y.x, y.y, y.z }, { z.x, z.y, z.z } };
		for (int i = 0; i < 3; i++) {
			back.m[i] = rows[i];
		}
	}

	public SimpleVector getSideVector() {
		return back.row(0);
	}

	public Matrix getBack() {
		return back;
	}
}
