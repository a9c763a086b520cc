/*
 * Copies property values by reflection from one object to another. For each public no-argument
 * getX or isX method on the source, it looks for a public one-argument setX on the destination.
 * The setter's parameter type, once primitives are boxed, must accept the getter's boxed return
 * type. The first matching setter receives the value, and properties with no match are skipped.
 */
package com.selrano.paizhuli.util;

import java.lang.reflect.Method;

/**
 * 按属性名在两个 bean 之间复制：源对象可读、目标对象可写且类型相容的同名属性。
 */
public class BeanPropertiesUtil {

    public static void copyProperties(Object src, Object dest) {
        if (src == null || dest == null) {
            return;
        }
        for (Method getter : src.getClass().getMethods()) {
            String name = getter.getName();
            String prop;
            // getClass is excluded because every object has it and it names no property; "getAge"
            // gives the suffix "Age", so the setter searched for is "setAge".
            if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                prop = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2) {
                prop = name.substring(2);
            } else {
                continue;
            }
            if (getter.getParameterTypes().length != 0) {
                continue;
            }
            for (Method setter : dest.getClass().getMethods()) {
                Class<?>[] types = setter.getParameterTypes();
                if (setter.getName().equals("set" + prop) && types.length == 1
                        && wrap(types[0]).isAssignableFrom(wrap(getter.getReturnType()))) {
                    try {
                        Object value = getter.invoke(src);
                        // Null is never passed to a primitive setter, since reflection would
                        // throw; the destination keeps its current value instead.
                        if (value != null || !types[0].isPrimitive()) {
                            setter.invoke(dest, value);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException("copy " + prop, e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Boxing both sides lets int and Integer match in either direction, for example int getAge
     * with setAge(Integer); a void type maps to Void.
     */
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return Void.class;
    }
}
