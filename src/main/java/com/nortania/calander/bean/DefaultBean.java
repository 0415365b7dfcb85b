package com.nortania.calander.bean;

/** The server's plain answer: code 0 is success, otherwise msg says why. */
public class DefaultBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
