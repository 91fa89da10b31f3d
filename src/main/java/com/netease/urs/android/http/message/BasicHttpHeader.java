/*
 * A header built on BasicNameValuePair that equals any Header with the same name and value,
 * compared case-sensitively, and prints as "name: value".
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

import java.util.Objects;

/**
 * 头部字段，名与值相同即相等
 */
public class BasicHttpHeader extends BasicNameValuePair implements Header {

    public BasicHttpHeader(String name, String value) {
        super(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Header)) {
            return false;
        }
        Header h = (Header) o;
        return Objects.equals(getName(), h.getName()) && Objects.equals(getValue(), h.getValue());
    }

    @Override
    public int hashCode() {
        // Built from the same two values that equals compares, so equal headers share a hash code.
        return Objects.hash(getName(), getValue());
    }

    @Override
    public String toString() {
        return getName() + ": " + getValue();
    }
}
