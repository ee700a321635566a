/*
 * The class loader behind scripts: the app's classes, plus the plugin jars and dex files loaded at
 * run time. A jar loads on any host; a dex needs a host with a dex runtime, and where it cannot
 * load, loadClasses throws IOException.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexClassLoader;

public class DexLoader extends ClassLoader {
    private static final DexLoader instance = new DexLoader(DexLoader.class.getClassLoader());
    private final Map<String, ClassLoader> loaded = new LinkedHashMap<>();

    private DexLoader(ClassLoader parent) {
        super(parent);
    }

    public static DexLoader getInstance() {
        return instance;
    }

    /**
     * Adds the jar and returns its first class, or null when it holds none.
     */
    public synchronized Class<?> loadJarFile(File jar) throws IOException {
        if (!jar.isFile()) {
            throw new IOException("no such jar: " + jar);
        }
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getParent());
        loaded.put(jar.getAbsolutePath(), loader);
        try (JarFile file = new JarFile(jar)) {
            for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                if (name.endsWith(".class") && !name.contains("$")) {
                    return loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        return null;
    }

    /**
     * Adds a dex file and returns its first class.
     */
    public synchronized Class<?> loadClasses(File dex) throws IOException {
        if (!dex.isFile()) {
            throw new IOException("no such dex: " + dex);
        }
        try {
            File opt = new File(dex.getParentFile(), "opt");
            opt.mkdirs();
            DexClassLoader loader = new DexClassLoader(dex.getAbsolutePath(), opt.getAbsolutePath(), null, getParent());
            loaded.put(dex.getAbsolutePath(), loader);
            @SuppressWarnings("deprecation")
            Enumeration<String> names = new dalvik.system.DexFile(dex).entries();
            return names.hasMoreElements() ? loader.loadClass(names.nextElement()) : null;
        } catch (Throwable t) {
            loaded.remove(dex.getAbsolutePath());
            throw new IOException("dex not loadable here: " + t, t);
        }
    }

    public synchronized boolean isLoaded(String path) {
        return loaded.containsKey(path);
    }

    public synchronized void clearCache() {
        loaded.clear();
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        ClassLoader[] loaders;
        synchronized (this) {
            loaders = loaded.values().toArray(new ClassLoader[0]);
        }
        for (ClassLoader l : loaders) {
            try {
                return l.loadClass(name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }
}
