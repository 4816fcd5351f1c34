/*
 * Stand-in for the Sina Weibo SDK's WeiboException (the SDK can't be had). The stand-in never
 * fails, so nothing throws it.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
