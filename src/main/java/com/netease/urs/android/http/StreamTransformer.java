/*
 * Declares one method that moves data from an input stream to an output stream.
 */
package com.netease.urs.android.http;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTransformer {

    public void transfer(InputStream in, OutputStream out);
}
