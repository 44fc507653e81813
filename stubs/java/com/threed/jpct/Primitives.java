/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

public class Primitives {

	/**
	 * Gives an object with no mesh, unlike jPCT, which builds a cube.
	 */
	public static Object3D getCube(float scale) {
		return new Object3D(scale);
	}
}
