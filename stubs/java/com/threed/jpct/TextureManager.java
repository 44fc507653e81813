/* Stand-in for jPCT-AE (the 3D renderer, which no registry here serves): only what HelloWorld calls; it keeps the scene's state and draws nothing. */
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {

	private static final TextureManager INSTANCE = new TextureManager();

	final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public void addTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	public void removeTexture(String name) {
		textures.remove(name);
	}
}
