package com.iflytek.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe helpers for arrays and collections: emptiness, size, indexed access and copies.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * True when the array is null or has no elements.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True when the collection is null or has no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when the array holds at least one element.
     */
    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * True when the collection holds at least one element.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Number of elements, 0 for a null array.
     */
    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * Number of elements, 0 for a null collection.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Sum of the sizes of the given lists; null lists count as empty.
     */
    public static int totalSize(List<?>[] lists) {
        int total = 0;
        if (lists != null) {
            for (List<?> list : lists) {
                total += size(list);
            }
        }
        return total;
    }

    /**
     * The element at index, or null when the list is null or the index is out of range.
     */
    public static <T> T get(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * A new modifiable list with the same elements, or null for a null list.
     */
    public static <T> List<T> copy(List<T> list) {
        return list == null ? null : new ArrayList<T>(list);
    }
}
