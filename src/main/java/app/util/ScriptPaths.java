/*
 * Holds the default file names, extensions and directory names used to locate scripts, jars,
 * layouts and config.
 */
package app.util;

public class ScriptPaths {
    /**
     * The fields are public, static and not final, so any code may reassign them for the whole
     * process.
     */
    public static String mainScript = "main.js";
    public static String mainJar = "main.jar";
    public static String jarExt = "jar";
    public static String jsExt = "js";
    public static String pluginDir = "plugin";
    public static String layoutDir = "layout";
    public static String mainLayout = "main.xml";
    public static String mainClass = "main.clz";
    public static String tabConfig = "tab.ini";
    public static String uiJarFile = "ui.jar";
    public static String uiScript = "ui.js";
    public static String uiJarDir = "uijar";
    public static String layoutUrlPrefix = "file:///iec_layout/";
}
