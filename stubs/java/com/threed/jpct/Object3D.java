/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class Object3D {

	final float size;
	final List<Object3D> children = new ArrayList<Object3D>();
	final Matrix rotation = new Matrix();
	final SimpleVector center = new SimpleVector();
	float scale = 1;
	String texture;
	boolean stripped;
	boolean built;

	Object3D(float size) {
		this.size = size;
	}

	public void addChild(Object3D child) {
		children.add(child);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void scale(float factor) {
		scale *= factor;
	}

	public float getScale() {
		return scale;
	}

	public void setTexture(String name) {
		texture = name;
	}

	public void strip() {
		stripped = true;
	}

	public void setCenter(SimpleVector v) {
		center.set(v);
	}

	public void build() {
		built = true;
	}

	/**
	 * Gives the center as set, ignoring rotation and scale, unlike jPCT, which gives it in world
	 * space.
	 */
	public SimpleVector getTransformedCenter() {
		return new SimpleVector(center.x, center.y, center.z);
	}

	public void rotateX(float angle) {
		rotation.rotateAxis(new SimpleVector(1, 0, 0), angle);
	}

	public void rotateY(float angle) {
		rotation.rotateAxis(new SimpleVector(0, 1, 0), angle);
	}

	public void clearRotation() {
		rotation.set(new Matrix());
	}

	public SimpleVector getYAxis() {
		return rotation.getYAxis();
	}

	/** Lets go of the object's mesh: it has no children and is no longer built. */
	public void clearObject() {
		children.clear();
		built = false;
	}
}
