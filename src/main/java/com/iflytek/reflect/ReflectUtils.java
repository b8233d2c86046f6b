/*
 * Reads, nulls out and looks up declared fields by reflection, making each field accessible before
 * use and rejecting null fields or classes with IllegalArgumentException.
 */
package com.iflytek.reflect;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射字段的取值和赋值
 * 
 */
public final class ReflectUtils {
	private static Map<String, Field> fieldCache = new HashMap<String, Field>();
	
	public static Object getFieldValue(Field field, Object object)
			throws IllegalAccessException {
		Preconditions.checkArgument(field != null, "The field must not be null");
		if (!field.isAccessible()) {
			field.setAccessible(true);
		} else {
			AccessHelper.trySetAccessible(field);
		}
		// A null object works here for static fields.
		return field.get(object);
	}

	public static void clearFieldValue(Field field, Object object)
			throws IllegalAccessException {
		Preconditions.checkArgument(field != null, "The field must not be null");
		if (!field.isAccessible()) {
			field.setAccessible(true);
		} else {
			AccessHelper.trySetAccessible(field);
		}
		// Setting null on a primitive field fails with IllegalArgumentException, since it cannot
		// hold null.
		field.set(object, null);
	}

	public static Field findField(Class<?> clazz, String name) {
		Preconditions.checkArgument(clazz != null, "The class must not be null");
		Preconditions.checkArgument(!TextUtils.isEmpty(name),
				"The field name must not be blank/empty");
		try {
			// Only fields declared on this class are searched, not inherited ones; a missing field
			// returns null rather than throwing.
			Field declaredField = clazz.getDeclaredField(name);
			if (!AccessHelper.isPublicMember(declaredField)) {
				declaredField.setAccessible(true);
			}
			return declaredField;
		} catch (NoSuchFieldException e) {
		}

		return null;
	}

}
