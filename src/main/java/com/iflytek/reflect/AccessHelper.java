/*
 * Supplies reflection helpers: lookup tables between primitive and wrapper classes, a test for
 * public non-synthetic members, and a routine that opens public members of package-private
 * classes.
 */
package com.iflytek.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

final class AccessHelper {
	private static final Class<?>[] primitiveTypes = new Class<?>[] {
			Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE,
			Float.TYPE, Double.TYPE };
	private static final Map<Class<?>, Class<?>> wrapperByPrimitive = new HashMap<Class<?>, Class<?>>();
	
	static {
		wrapperByPrimitive.put(Boolean.TYPE, Boolean.class);
		wrapperByPrimitive.put(Byte.TYPE, Byte.class);
		wrapperByPrimitive.put(Character.TYPE, Character.class);
		wrapperByPrimitive.put(Short.TYPE, Short.class);
		wrapperByPrimitive.put(Integer.TYPE, Integer.class);
		wrapperByPrimitive.put(Long.TYPE, Long.class);
		wrapperByPrimitive.put(Double.TYPE, Double.class);
		wrapperByPrimitive.put(Float.TYPE, Float.class);
		// void maps to itself, so the inverse loop below skips it and primitiveByWrapper holds the
		// other eight pairs.
		wrapperByPrimitive.put(Void.TYPE, Void.TYPE);
	}
	
	private static final Map<Class<?>, Class<?>> primitiveByWrapper = new HashMap<Class<?>, Class<?>>();
	
	static {
		for(Class<?> cls : wrapperByPrimitive.keySet()) {
			Class<?> wrapCls = wrapperByPrimitive.get(cls);
            if (!cls.equals(wrapCls)) {
            	primitiveByWrapper.put(wrapCls, cls);
            }
		}
	}
	
	static boolean isPublicMember(Member member) {
		return member != null && Modifier.isPublic(member.getModifiers())
				&& !member.isSynthetic();
	}
	
    /**
     * Returns true only when this call changed accessibility; null or already accessible objects
     * return false. The argument must also be a Member, as Field, Method and Constructor are.
     */
    static boolean trySetAccessible(AccessibleObject object) {
        if (object == null || object.isAccessible()) {
            return false;
        }
        Member member = (Member)object;
        // 声明类为包访问权限（非public/protected/private）
        if (!object.isAccessible() && Modifier.isPublic(member.getModifiers()) &&
                (member.getDeclaringClass().getModifiers()
                        & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) == 0) {
            try {
                object.setAccessible(true);
                return true;
            } catch(SecurityException se) {
            }
        }
        return false;
    }
}
