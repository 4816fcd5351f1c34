/*
 * Stand-in for the QQ SDK's UiError (the SDK can't be had). The stand-in never fails, so it
 * carries nothing.
 */
package com.tencent.tauth;

public class UiError {
}
