// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
