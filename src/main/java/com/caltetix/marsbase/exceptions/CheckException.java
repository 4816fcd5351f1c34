package com.caltetix.marsbase.exceptions;

/**
 * A form rule that failed: the code and message of a CheckResultEnum entry.
 */
public class CheckException extends Exception {
    private int code;
    private String msg;

    public CheckException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
