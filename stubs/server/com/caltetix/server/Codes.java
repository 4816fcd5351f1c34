/*
 * Stand-in for the app's own backend (which can't be had here): the new generation's result codes
 * the server answers with, as the app reads them (marsbase/enums/RequestResultEnum.java; the
 * CheckResultEnum lookups search RequestResultEnum too).
 */
package com.caltetix.server;

public final class Codes {
    public static final int SUCCESS = 0;
    public static final int LOGIN_FAIL = 2;                    // 登录失败
    public static final int ERROR_PASSWORD = -200;             // 密码填写有误
    public static final int ACCOUNT_NOT_EXIST = -10001;        // 当前账号不存在
    public static final int NO_CODE_SENT = -5000;              // 请先发送验证码
    public static final int WRONG_CODE = -5001;                // 验证码错误
    public static final int MOBILE_REGISTERED = 101;           // 该手机号已注册
    public static final int BAD_MOBILE = 200;                  // 请输入正确的手机号
    public static final int MOBILE_BOUND_ELSEWHERE = -50004;   // 该手机号已绑定...账号
    public static final int UPLOAD_FAILED = -1021;             // 图片上传失败请重试

    private Codes() {
    }
}
