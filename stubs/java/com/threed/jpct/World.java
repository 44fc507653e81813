/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {

	final List<Object3D> objects = new ArrayList<Object3D>();
	final List<Light> lights = new ArrayList<Light>();
	final Camera camera = new Camera();
	final int[] ambient = new int[3];

	public void setAmbientLight(int r, int g, int b) {
		ambient[0] = r;
		ambient[1] = g;
		ambient[2] = b;
	}

	/**
	 * Returns the list index, unlike jPCT, which returns the object's own ID.
	 */
	public int addObject(Object3D object) {
		objects.add(object);
		return objects.size() - 1;
	}

	public Camera getCamera() {
		return camera;
	}

	/** Nothing to transform or light: the stand-in has no pixels. */
	public void renderScene(FrameBuffer buffer) {
	}

	/** Counts the frame as drawn into the buffer. */
	public void draw(FrameBuffer buffer) {
		buffer.drawn++;
	}

	public void removeAllObjects() {
		objects.clear();
	}
}
