/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

/** A rotation: its rows are the rotated X, Y and Z axes. */
public class Matrix {

	final float[][] m = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

	/** Turns every axis by angle (radians) about the given axis. */
	public void rotateAxis(SimpleVector axis, float angle) {
		float len = axis.length();
		if (len == 0) {
			return;
		}
		float ux = axis.x / len, uy = axis.y / len, uz = axis.z / len;
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		float[][] r = { { t * ux * ux + c, t * ux * uy + s * uz, t * ux * uz - s * uy },
				{ t * ux * uy - s * uz, t * uy * uy + c, t * uy * uz + s * ux },
				{ t * ux * uz + s * uy, t * uy * uz - s * ux, t * uz * uz + c } };
		for (float[] row : m) {
			float a = row[0], b = row[1], d = row[2];
			for (int j = 0; j < 3; j++) {
				row[j] = a * r[0][j] + b * r[1][j] + d * r[2][j];
			}
		}
	}

	public SimpleVector getYAxis() {
		return new SimpleVector(m[1][0], m[1][1], m[1][2]);
	}

	SimpleVector row(int i) {
		return new SimpleVector(m[i][0], m[i][1], m[i][2]);
	}

	void set(Matrix other) {
		for (int i = 0; i < 3; i++) {
			m[i] = other.m[i].clone();
		}
	}
}
