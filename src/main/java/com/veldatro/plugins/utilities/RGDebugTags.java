package com.veldatro.plugins.utilities;

/**
 * Marker for the plug-in classes that write debug logs through RGPluginsLog.
 */
public interface RGDebugTags {
}
