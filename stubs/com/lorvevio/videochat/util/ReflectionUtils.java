// Stand-in for the com.lorvevio SDK (not served): sets a field by reflection.
package com.lorvevio.videochat.util;

import com.lorvevio.core.helper.Lo;

import java.lang.reflect.Field;

public class ReflectionUtils {
    public static void setObjectField(Field field, Object instance, Object value) {
        try {
            field.setAccessible(true);
            field.set(instance, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Lo.g("cannot set " + field.getName() + ": " + e);
        }
    }
}
