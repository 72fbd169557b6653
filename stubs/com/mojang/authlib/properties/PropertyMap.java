// Stand-in for authlib's PropertyMap: a profile's named properties (textures and the like).
package com.mojang.authlib.properties;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, String> {
}
