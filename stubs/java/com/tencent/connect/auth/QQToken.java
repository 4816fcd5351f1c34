/*
 * Stand-in for the QQ SDK's QQToken (the SDK can't be had): the signed-in identity that
 * Tencent.getQQToken hands to UserInfo. The stand-in's UserInfo needs nothing from it.
 */
package com.tencent.connect.auth;

public class QQToken {
}
