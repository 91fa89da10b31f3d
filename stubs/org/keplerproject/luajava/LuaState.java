// Stand-in for LuaJava's org.keplerproject.luajava.LuaState: the Lua C API's value stack,
// written over the real LuaJ VM (org.luaj:luaj-jse). Each call into a JavaFunction gets its own
// stack frame, as in the C API.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class LuaState {
    private Globals globals = new Globals();
    private ArrayList<LuaValue> stack = new ArrayList<>();

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    public void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new org.luaj.vm2.lib.DebugLib());
    }

    public boolean isClosed() {
        return globals == null;
    }

    public void close() {
        globals = null;
        stack.clear();
    }

    // ---- stack ----

    private int abs(int idx) {
        // Pseudo-indices such as LUA_REGISTRYINDEX are not mapped here: such an index falls below
        // the stack and reads as nil, where the Lua C API reaches the registry.
        return idx < 0 ? stack.size() + idx + 1 : idx;
    }

    private LuaValue at(int idx) {
        int i = abs(idx);
        // An index outside the stack reads as nil in this stub, so type() gives LUA_TNIL (0),
        // where lua_type gives LUA_TNONE (-1).
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NIL;
    }

    private void push(LuaValue v) {
        stack.add(v);
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int top) {
        int n = abs(top);
        while (stack.size() > n) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < n) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    public int type(int idx) {
        return at(idx).type();
    }

    public String typeName(int type) {
        return type >= 0 && type < LuaValue.TYPE_NAMES.length ? LuaValue.TYPE_NAMES[type] : "no value";
    }

    public boolean toBoolean(int idx) {
        return at(idx).toboolean();
    }

    /** As lua_tostring: the text of a string or number, else null. */
    public String toString(int idx) {
        LuaValue v = at(idx);
        // Unlike lua_tostring, a number is not turned into a string in its stack slot; the slot
        // keeps the number.
        return v.isstring() ? v.tojstring() : null;
    }

    public Object toJavaObject(int idx) {
        return toJava(at(idx));
    }

    public LuaObject getLuaObject(int idx) {
        return new LuaObject(this, at(idx));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushObjectValue(Object obj) {
        push(toLua(obj));
    }

    public void pushJavaFunction(final JavaFunction function) throws LuaException {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return callJava(this, function, args);
            }
        });
    }

    public void newTable() {
        push(new LuaTable());
    }

    public int rawLen(int idx) {
        return at(idx).rawlen();
    }

    public void rawSetI(int idx, int n) {
        LuaValue t = at(idx);
        t.rawset(n, at(-1));
        pop(1);
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, at(-1));
        pop(1);
    }

    public void getField(int idx, String key) {
        push(at(idx).get(key));
    }

    public void setField(int idx, String key) {
        LuaValue t = at(idx);
        t.set(key, at(-1));
        pop(1);
    }

    /** As luaL_loadbuffer: pushes the compiled chunk and returns 0, or pushes the message and returns LUA_ERRSYNTAX (3). */
    public int LloadBuffer(byte[] buffer, String name) {
        try {
            push(globals.load(new ByteArrayInputStream(buffer), name, "bt", globals));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(String.valueOf(e.getMessage())));
            return 3;
        }
    }

    // ---- Java <-> Lua values (LuaJava's rules: numbers reach Java as Double, tables and functions as LuaObject) ----

    LuaValue toLua(Object obj) {
        if (obj == null) return LuaValue.NIL;
        if (obj instanceof LuaObject) return ((LuaObject) obj).value;
        if (obj instanceof Boolean) return LuaValue.valueOf((Boolean) obj);
        if (obj instanceof Integer || obj instanceof Short || obj instanceof Byte) return LuaValue.valueOf(((Number) obj).intValue());
        if (obj instanceof Number) return LuaValue.valueOf(((Number) obj).doubleValue());
        if (obj instanceof String) return LuaValue.valueOf((String) obj);
        if (obj instanceof byte[]) return LuaString.valueOf((byte[]) obj);
        return CoerceJavaToLua.coerce(obj);
    }

    Object toJava(LuaValue v) {
        switch (v.type()) {
            case LuaValue.TNIL:
                return null;
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TNUMBER:
                return v.todouble();
            case LuaValue.TSTRING:
                return v.tojstring();
            case LuaValue.TUSERDATA:
            case LuaValue.TLIGHTUSERDATA:
                return v.touserdata();
            default:
                return new LuaObject(this, v);
        }
    }

    private Varargs callJava(LuaValue self, JavaFunction function, Varargs args) {
        ArrayList<LuaValue> saved = stack;
        stack = new ArrayList<>();
        try {
            push(self);
            for (int i = 1; i <= args.narg(); i++) {
                push(args.arg(i));
            }
            int n = function.execute();
            LuaValue[] out = new LuaValue[n];
            for (int i = 0; i < n; i++) {
                out[i] = at(-n + i);
            }
            return LuaValue.varargsOf(out);
        } catch (LuaException e) {
            throw new LuaError(e.getCause() != null ? e.getCause() : e);
        } finally {
            stack = saved;
        }
    }
}
