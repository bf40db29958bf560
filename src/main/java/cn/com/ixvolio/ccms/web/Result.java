/*
 * The envelope every handler returns, built through static factories that fix the code to SUCCESS
 * or ERROR.
 */
package cn.com.ixvolio.ccms.web;

import cn.com.ixvolio.ccms.config.GlobalConstants;

/**
 * The JSON answer of the handlers: code 0 (SUCCESS) or -1 (ERROR), a message and the data.
 */
public class Result<T> {

    private int code;

    private String msg;

    private T data;

    /**
     * Public, so a caller can also set a code other than the two constants.
     */
    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> Result<T> success() {
        // An empty message and null data.
        return new Result<>(GlobalConstants.SUCCESS, "", null);
    }

    /**
     * Beware: success("saved") binds here with T as String, so the text lands in data, not msg;
     * use the two-argument form to set a message.
     */
    public static <T> Result<T> success(T data) {
        return new Result<>(GlobalConstants.SUCCESS, "", data);
    }

    public static <T> Result<T> success(String msg, T data) {
        return new Result<>(GlobalConstants.SUCCESS, msg, data);
    }

    public static <T> Result<T> error() {
        return new Result<>(GlobalConstants.ERROR, "", null);
    }

    /**
     * Data is always null on error.
     */
    public static <T> Result<T> error(String msg) {
        return new Result<>(GlobalConstants.ERROR, msg, null);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
