/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct.util;

public class MemoryHelper {

	/** Asks the VM to collect garbage. */
	public static void compact() {
		System.gc();
	}
}
