/*
 * The list envelope, built only through its success factory; it has no setters.
 */
package cn.com.ixvolio.ccms.web;

import cn.com.ixvolio.ccms.config.GlobalConstants;

import java.util.List;

/**
 * A page of a list as the tables read it: {code, msg, count, data}.
 */
public class PageResult<T> {

    private int code;

    private String msg;

    private int count;

    private List<T> data;

    /**
     * The count is passed apart from the data, so it can be the total number of rows while data
     * holds one page. Nothing ties it to data.size().
     */
    public static <T> PageResult<T> success(int count, List<T> data) {
        PageResult<T> result = new PageResult<>();
        result.code = GlobalConstants.SUCCESS;
        // An empty string, not null, so readers always find a msg.
        result.msg = "";
        result.count = count;
        result.data = data;
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCount() {
        return count;
    }

    public List<T> getData() {
        return data;
    }
}
