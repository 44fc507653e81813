package com.talralia.app.activity.jpct;

/** How far the model turns and the camera moves on the next frame. */
public class Movement {

	public float worldRotationX;
	public float cameraMovementX;
	public float cameraMovementY;
	public float cameraMovementZ;

	public boolean hasMovement() {
		// -0.0f equals 0 and counts as still; NaN counts as movement.
		return worldRotationX != 0 || cameraMovementX != 0 || cameraMovementY != 0 || cameraMovementZ != 0;
	}
}
