package com.iflytek.common.util;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * Finds the method with this name and these parameter types declared by clazz or by one of
     * its superclasses, whatever its access (hidden methods included).
     *
     * @throws NoSuchMethodException when no class in the chain declares it
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }
}
