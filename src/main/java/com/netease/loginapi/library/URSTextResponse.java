package com.netease.loginapi.library;

/**
 * 以JSON文本返回的URS响应，由{@link com.netease.loginapi.http.reader.TextObjectReader}按字段名填充
 */
public class URSTextResponse extends URSBaseResponse {
}
