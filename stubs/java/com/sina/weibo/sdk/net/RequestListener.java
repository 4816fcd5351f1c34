/*
 * Stand-in for the Sina Weibo SDK's RequestListener (the SDK can't be had): the answer to an
 * open-API call such as UsersAPI.show, as a JSON string.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
