// Stand-in for the J2ME-on-Android framework's resource holder: the asset root MIDP paths are read from.
package com.yc.framework.core;

import android.content.res.AssetManager;

public class GameResources {
   public static AssetManager assets;
}
