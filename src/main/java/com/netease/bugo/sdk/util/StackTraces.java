package com.netease.bugo.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

    /** The whole stack trace with its causes (Log.getStackTraceString drops some, e.g. UnknownHostException). */
    public static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /** A Lua error: getScript() is the script's own message and traceback. */
    public static class ScriptException extends RuntimeException {
        private final String script;

        public ScriptException(String script) {
            super(script == null ? null : script.split("\n", 2)[0]);
            this.script = script;
        }

        public String getScript() {
            return script;
        }
    }
}
