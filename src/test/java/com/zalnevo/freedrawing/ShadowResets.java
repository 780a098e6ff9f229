/*
 * Only the reset hook of this provider does work. The other two methods return empty results, so
 * it adds no shadows and no packages of its own.
 */
package com.zalnevo.freedrawing;

import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * Resets the stand-ins between tests. Robolectric runs the @Resetter methods only of the shadows
 * that a ShadowProvider names, so this one runs those of the shadows listed under shadows= in
 * robolectric.properties, and each test starts with fresh engines.
 */
public class ShadowResets implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ClassLoader loader = ShadowResets.class.getClassLoader();
        Properties properties = new Properties();
        // A missing properties file or shadows key, an unknown class name or a failing resetter
        // all end as an IllegalStateException, so the run fails instead of carrying state into the
        // next test.
        try (InputStream in = loader.getResourceAsStream("robolectric.properties")) {
            properties.load(in);
            for (String name : properties.getProperty("shadows").split(",")) {
                // getMethods lists only public methods, inherited ones included, so a resetter
                // must be public, and invoke(null) needs it to be static.
                for (Method method : Class.forName(name.trim(), true, loader).getMethods()) {
                    if (method.isAnnotationPresent(Resetter.class)) {
                        method.invoke(null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
