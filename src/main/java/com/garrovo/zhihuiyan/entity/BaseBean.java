package com.garrovo.zhihuiyan.entity;

import java.io.Serializable;

/**
 * The common reply fields {"code":..,"msg":..}. Every response wrapper extends it.
 */
public class BaseBean implements Serializable {
    /**
     * 200 means success. It is 0 until Gson fills it.
     */
    private int code;
    /**
     * Public because callers read it directly as well as through getMsg().
     */
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
