/*
 * Receives a failed request's numeric code and maps codes to text.
 */
package com.caltetix.marsbase.interfaces;

public interface ZFBRequestFailure {

    // 网络回传的错误码
    void onFailure(int i);

    //错误码对应的文字描述
    String errorCodeMapping(int i);
}
