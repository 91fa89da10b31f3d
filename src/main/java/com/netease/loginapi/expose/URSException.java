/*
 * Carries an error type flag, a code and an optional tag. from() turns any throwable into one: a
 * URSException is returned as is, an IOException becomes IO with CODE_IO, and anything else
 * becomes RUNTIME with CODE_RUNTIME.
 */
package com.netease.loginapi.expose;

import java.io.IOException;

/**
 * URS异常：类型（{@link #RUNTIME}、{@link #IO}）与错误码
 */
public class URSException extends Exception {
    private static final long serialVersionUID = 1L;

    /** 本地运行错误（如无网络、任务取消） */
    public static final int RUNTIME = 0x20000000;
    /** 网络、协议及数据错误 */
    public static final int IO = 0x40000000;

    /** 未归类的本地错误 */
    public static final int CODE_RUNTIME = 1000;
    /** 网络读写错误 */
    public static final int CODE_IO = 2001;

    private final int type;
    private final int code;
    private int tag;

    public URSException(int type, int code, String msg) {
        super(msg);
        this.type = type;
        this.code = code;
    }

    private URSException(int type, int code, Throwable cause) {
        // The message is the cause's toString, or "null" when the cause is null.
        super(String.valueOf(cause), cause);
        this.type = type;
        this.code = code;
    }

    public static URSException from(Throwable e) {
        if (e instanceof URSException) {
            return (URSException) e;
        }
        if (e instanceof IOException) {
            return new URSException(IO, CODE_IO, e);
        }
        return new URSException(RUNTIME, CODE_RUNTIME, e);
    }

    public static URSException ofIO(int code, String msg) {
        return new URSException(IO, code, msg);
    }

    public static URSException ofRuntime(int code, String msg) {
        return new URSException(RUNTIME, code, msg);
    }

    /**
     * Always throws the exception produced by from(e), even when e is null.
     */
    public static void throwError(Exception e) throws URSException {
        throw from(e);
    }

    public URSException setTag(int tag) {
        this.tag = tag;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Type IO with code 2001 prints as "URSException[40000000:2001]" followed by the message.
        return "URSException[" + Integer.toHexString(type) + ":" + code + "]" + getMessage();
    }
}
