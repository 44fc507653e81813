/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {

	final int width;
	final int height;
	RGBColor background;
	int drawn;
	int displayed;

	public FrameBuffer(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void clear(RGBColor color) {
		background = color;
	}

	public void display() {
		displayed++;
	}

	/**
	 * Releases nothing, unlike jPCT, which frees the buffer's GL resources.
	 */
	public void dispose() {
	}

	public void freeMemory() {
	}
}
