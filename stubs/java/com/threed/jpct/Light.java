/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

public class Light {

	final float[] intensity = new float[3];
	final SimpleVector position = new SimpleVector();

	public Light(World world) {
		world.lights.add(this);
	}

	public void setIntensity(float r, float g, float b) {
		intensity[0] = r;
		intensity[1] = g;
		intensity[2] = b;
	}

	public void setPosition(SimpleVector v) {
		position.set(v);
	}
}
