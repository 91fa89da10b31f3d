/*
 * Decodes the body as UTF-8 and maps the JSON text onto the builder's result class with SJson.
 */
package com.netease.loginapi.http.reader;

import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.json.SJson;
import com.netease.urs.android.http.HttpResponse;

/**
 * 把JSON文本响应读成builder的结果类型（{@link com.netease.loginapi.library.URSTextResponse}）
 */
public class TextObjectReader implements ResponseReader {

    @Override
    public Object read(URSHttp.HttpCommsBuilder builder, HttpResponse response) throws Exception {
        // String.valueOf turns a null body into the text "null" rather than passing null to the
        // parser.
        String text = String.valueOf(response.getResponseAsString("utf-8"));
        return SJson.fromJson(text, builder.getResultClass());
    }
}
