package com.netease.bugo.sdk.util;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LuaUtils {

    public static void setGlobal(LuaState L, String name, Object value) throws LuaException {
        L.pushObjectValue(value);
        L.setGlobal(name);
    }

    public static LuaObject createTable(LuaState L, HashMap<String, Object> values) throws LuaException {
        L.newTable();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            L.pushObjectValue(e.getValue());
            // The table sits at -2 below the pushed value; setField pops the value.
            L.setField(-2, e.getKey());
        }
        LuaObject table = L.getLuaObject(-1);
        // The pop leaves the stack as it was before the call.
        L.pop(1);
        return table;
    }

    /** The global's value as Java sees it (functions and tables as LuaObject). */
    public static Object getGlobal(LuaState L, String name) {
        L.getGlobal(name);
        Object value = L.toJavaObject(-1);
        L.pop(1);
        return value;
    }

    /**
     * Calls function with args under xpcall, with the global error_handler as the message handler,
     * and returns its results. A Lua error comes out as a StackTraces.ScriptException carrying
     * what error_handler made of it.
     */
    public static Object[] call(LuaObject function, Object[] args) throws LuaException {
        LuaState L = function.getLuaState();
        LuaObject xpcall = (LuaObject) getGlobal(L, "xpcall");
        // This is the argument list of xpcall(function, error_handler, args...).
        Object[] xargs = new Object[args.length + 2];
        xargs[0] = function;
        xargs[1] = getGlobal(L, "error_handler");
        System.arraycopy(args, 0, xargs, 2, args.length);
        // -1 is LuaJava's LUA_MULTRET: all of xpcall's results
        Object[] results = xpcall.call(xargs, -1);
        // xpcall's first result is its status; anything but true means the call raised an error.
        if (!Boolean.TRUE.equals(results[0])) {
            throw new StackTraces.ScriptException(results.length > 1 ? String.valueOf(results[1]) : "unknown Lua error");
        }
        // The status is dropped: {true, 1, 2} gives {1, 2}.
        return Arrays.copyOfRange(results, 1, results.length);
    }
}
