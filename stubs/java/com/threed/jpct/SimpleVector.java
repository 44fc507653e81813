/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

public class SimpleVector {

	public static final SimpleVector ORIGIN = new SimpleVector();

	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	/** The angle between the two vectors, in radians. */
	public float calcAngle(SimpleVector v) {
		double cos = (x * v.x + y * v.y + z * v.z) / (length() * v.length());
		return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
	}

	public SimpleVector calcCross(SimpleVector v) {
		return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
