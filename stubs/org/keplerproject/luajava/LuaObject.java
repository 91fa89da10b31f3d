// Stand-in for LuaJava's org.keplerproject.luajava.LuaObject: a reference to a Lua value
// (function, table, ...) held by Java.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class LuaObject {
    private final LuaState L;
    final LuaValue value;

    LuaObject(LuaState L, LuaValue value) {
        this.L = L;
        this.value = value;
    }

    public LuaState getLuaState() {
        return L;
    }

    /** Calls the value with args; returns nres results, or all of them when nres is -1 (LUA_MULTRET). */
    public Object[] call(Object[] args, int nres) throws LuaException {
        LuaValue[] in = new LuaValue[args == null ? 0 : args.length];
        for (int i = 0; i < in.length; i++) {
            in[i] = L.toLua(args[i]);
        }
        Varargs out;
        try {
            out = value.invoke(in);
        } catch (LuaError e) {
            throw new LuaException(e);
        }
        Object[] res = new Object[nres < 0 ? out.narg() : nres];
        for (int i = 0; i < res.length; i++) {
            res[i] = L.toJava(out.arg(i + 1));
        }
        return res;
    }

    @Override
    public String toString() {
        return value.tojstring();
    }
}
