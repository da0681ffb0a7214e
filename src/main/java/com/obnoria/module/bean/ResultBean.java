package com.obnoria.module.bean;

/**
 * The server's answer to every request: {"code": int, "msg": string, "data": T}. A code of 200 is
 * success; any other code is a refusal whose msg says why.
 */
public class ResultBean<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
