/*
 * Clears lazily created singletons between Robolectric tests. classNames walks the test classpath
 * once and caches the app's and Realm's class names. reset loads each class and nulls every
 * static, non-final field whose type is its own declaring class, such as TabManager's
 * _sharedInstance. Other statics, like DeviceInfo's rid string, are left unchanged.
 */
package com.gl9.browser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Robolectric starts a fresh application for every test but keeps static state; a real process
 * starts with none. Tests call reset() after each test so the next start builds its singletons anew.
 */
public final class Singletons {

    private static List<String> classNames;

    public static void reset() throws Exception {
        for (String name : classNames()) {
            // Passing false means loading a class to read its fields does not run its static
            // initializer.
            Class<?> type = Class.forName(name, false, Singletons.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static List<String> classNames() throws Exception {
        if (classNames == null) {
            // Four parents up from com/gl9/browser/MainActivity.class is the classpath root that
            // holds it.
            Path root = Paths.get(Singletons.class.getClassLoader()
                    .getResource("com/gl9/browser/MainActivity.class").toURI()).getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                // Paths are made relative to the root and stripped of the six-character ".class",
                // so com/gl9/browser/tabs/TabManager.class becomes
                // com.gl9.browser.tabs.TabManager.
                classNames = files.map(root::relativize).map(Path::toString)
                        .filter(p -> (p.startsWith("com/gl9/browser/") || p.startsWith("io/realm/")) && p.endsWith(".class"))
                        .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList());
            }
        }
        return classNames;
    }
}
