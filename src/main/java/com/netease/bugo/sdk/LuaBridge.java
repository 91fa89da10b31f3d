/*
 * Publishes a Java object to Lua as a global table of functions, one for each public method that
 * getMethods reports for the interface. Each function is a MethodFunction that reads its arguments
 * off the Lua stack and turns Lua numbers into the declared numeric types. It then invokes the
 * method on impl by reflection and pushes each element of an Object[] result as a separate Lua
 * return value. Methods sharing a name write to the same field, so the one set last remains.
 */
package com.netease.bugo.sdk;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Exposes a Java service to Lua as a global table: each method of the interface becomes a
 * function of the table (called with a dot, e.g. Game.sendEvent(1, "{}")). The method's
 * Object[] {code, error, values...} comes back as multiple Lua values.
 */
public class LuaBridge {

    public static void register(LuaState L, String name, Class<?> iface, Object impl) {
        try {
            // newTable pushes the table at -1; each pushed function then sits on top, which puts
            // the table at -2 for setField, and setField pops the function.
            L.newTable();
            for (Method method : iface.getMethods()) {
                L.pushJavaFunction(new MethodFunction(L, method, impl));
                L.setField(-2, method.getName());
            }
            // setGlobal pops the table and binds it under the given name.
            L.setGlobal(name);
        } catch (LuaException e) {
            e.printStackTrace();
        } finally {
            // Empties the stack even when a LuaException leaves values on it partway through.
            L.setTop(0);
        }
    }

    private static class MethodFunction extends JavaFunction {
        private final Method method;
        private final Object impl;

        MethodFunction(LuaState L, Method method, Object impl) {
            super(L);
            this.method = method;
            this.impl = impl;
        }

        @Override
        public int execute() throws LuaException {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // index 1 is the function itself; the arguments start at 2
                args[i] = convert(L.toJavaObject(i + 2), types[i]);
            }
            Object result;
            try {
                result = method.invoke(impl, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw new LuaException(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
            } catch (IllegalAccessException e) {
                throw new LuaException(e);
            }
            // Any non-array result is wrapped as one value; a void method's null result reaches
            // Lua as a single nil.
            Object[] values = result instanceof Object[] ? (Object[]) result : new Object[]{result};
            for (Object value : values) {
                L.pushObjectValue(value);
            }
            return values.length;
        }

        private Object convert(Object value, Class<?> type) throws LuaException {
            if (value instanceof Double) {
                Double d = (Double) value;
                // Lua numbers arrive as Double; for example, 3.0 becomes the int 3, and 2.7
                // becomes 2 because intValue truncates. double and Object parameters keep the
                // Double.
                if (type == int.class || type == Integer.class) return d.intValue();
                if (type == long.class || type == Long.class) return d.longValue();
                if (type == float.class || type == Float.class) return d.floatValue();
            } else if (value == null && type.isPrimitive()) {
                if (type == boolean.class) return false;
                return convert(0.0, type);
            }
            // Reference parameters must receive an instance of their type; for example, a Lua
            // number passed for a String parameter is refused with a LuaException naming the
            // method.
            if (value != null && !type.isPrimitive() && !type.isInstance(value)) {
                throw new LuaException(method.getName() + ": " + type.getSimpleName() + " expected, got " + value.getClass().getSimpleName());
            }
            return value;
        }
    }
}
