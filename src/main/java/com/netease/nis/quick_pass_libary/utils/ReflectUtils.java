/*
 * Calls a method by name through reflection, choosing it by the runtime classes of the arguments.
 * The search starts at the owner's class and climbs superclasses up to Object, checking declared
 * methods of any visibility in each. A primitive-to-wrapper table lets boxed arguments match
 * primitive parameters. HttpUtil uses this to reach non-public ConnectivityManager methods.
 */
package com.netease.nis.quick_pass_libary.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtils {

    /**
     * Eight primitives followed by their wrappers in the same order, so each pair is exactly
     * size/2 = 8 apart: int is at 1 and Integer at 9.
     */
    private static final List<Class> primitiveTypes = new ArrayList<Class>(16);

    static {
        primitiveTypes.add(byte.class);
        primitiveTypes.add(int.class);
        primitiveTypes.add(long.class);
        primitiveTypes.add(float.class);
        primitiveTypes.add(double.class);
        primitiveTypes.add(boolean.class);
        primitiveTypes.add(char.class);
        primitiveTypes.add(short.class);
        primitiveTypes.add(Byte.class);
        primitiveTypes.add(Integer.class);
        primitiveTypes.add(Long.class);
        primitiveTypes.add(Float.class);
        primitiveTypes.add(Double.class);
        primitiveTypes.add(Boolean.class);
        primitiveTypes.add(Character.class);
        primitiveTypes.add(Short.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(Object owner, String methodName, Object... args) throws NoSuchMethodException {
        try {
            Class[] parameterTypes = new Class[args == null ? 0 : args.length];
            for (int i = 0; i < parameterTypes.length; i++) {
                // A null argument has no class, so it throws here and ends up as a
                // NoSuchMethodException.
                parameterTypes[i] = args[i].getClass();
            }

            Class<?> ownerType = owner.getClass();
            Method targetMethod = null;
            // Object itself is never searched, and the first class with a match wins, so a
            // subclass method hides a superclass one.
            for (; ownerType != Object.class; ownerType = ownerType.getSuperclass()) {
                try {
                    targetMethod = findMethod(ownerType, methodName, parameterTypes);
                } catch (Exception e) {
                    //ignore
                }
                if (targetMethod != null) {
                    break;
                }
            }
            if (targetMethod != null) {
                targetMethod.setAccessible(true);
                // The unchecked cast to the caller's T fails only where the result is used, as a
                // ClassCastException there.
                return (T) targetMethod.invoke(owner, args);
            }
        } catch (Exception e) {
            // Every failure, including an exception thrown by the invoked method, is rethrown as
            // NoSuchMethodException with the original as cause.
            throw (NoSuchMethodException) new NoSuchMethodException(methodName).initCause(e);
        }
        throw new NoSuchMethodException();
    }

    public static Method findMethod(Class<?> clazz, String name, Class[] parameterTypes) {
        // Only methods declared on this class are checked, and the first match in
        // getDeclaredMethods order is returned, or null if none matches.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            Class[] declaredTypes = method.getParameterTypes();
            int declaredParamCount = declaredTypes == null ? 0 : declaredTypes.length;
            int actualParamCount = parameterTypes == null ? 0 : parameterTypes.length;
            if (declaredParamCount == actualParamCount) {
                if (method.getName().equals(name)) {
                    boolean isAllSame = true;
                    for (int i = 0; i < declaredTypes.length; i++) {
                        if (!isAssignable(declaredTypes[i], parameterTypes[i])) {
                            isAllSame = false;
                            break;
                        }
                    }
                    if (isAllSame) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isAssignable(Class<?> declared, Class<?> passed) {
        int index = primitiveTypes.indexOf(declared);
        if (index >= 0) { // primitive or its wrapper
            int index2 = primitiveTypes.indexOf(passed);
            // A primitive parameter accepts only its own type or its exact wrapper, with no
            // widening: long is at 2 and Integer at 9, 7 apart, so an Integer argument fails for a
            // long parameter. Other parameters use isAssignableFrom.
            return index2 >= 0 && (index2 == index || Math.abs(index2 - index) == primitiveTypes.size() / 2);
        } else {
            return declared.isAssignableFrom(passed);
        }
    }
}
