// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the receiver of Weibo's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
