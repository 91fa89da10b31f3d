// Stand-in for LuaJava's org.keplerproject.luajava.LuaException (the checked error of the LuaJava API).
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }

    public LuaException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
