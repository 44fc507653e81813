/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

/** A texture of one colour. */
public class Texture {

	final int width;
	final int height;
	final RGBColor color;

	public Texture(int width, int height, RGBColor color) {
		this.width = width;
		this.height = height;
		this.color = color;
	}
}
