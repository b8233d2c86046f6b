package com.iflytek.phoneshow.utils;

/**
 * Calls into classes that may be absent at run time, by name through reflection.
 */
public final class ReflectUtils {

    /**
     * Calls a public static method by name.
     *
     * @param className      fully qualified class name
     * @param methodName     method name
     * @param parameterTypes the method's parameter types, matched exactly
     * @param args           the arguments
     * @return what the method returned (null for void)
     * @throws Exception when the class or method is not found or the call fails
     */
    public static Object invokeStatic(String className, String methodName,
            Class<?>[] parameterTypes, Object[] args) throws Exception {
        return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
    }
}
