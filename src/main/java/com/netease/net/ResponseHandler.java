package com.netease.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Takes the answer of a NetUtil request: first its headers, then its content.
 */
public interface ResponseHandler {
    void processHeader(Map<String, List<String>> headers, int responseCode, String url);

    /** Reads the content; NetUtil.httpRequest and httpsRequest expect a Boolean (success). */
    Object processContent(InputStream is) throws IOException;
}
