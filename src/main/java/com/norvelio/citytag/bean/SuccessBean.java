package com.norvelio.citytag.bean;

/**
 * Answer of /U/bind and /D/Ld.
 */
public class SuccessBean {
    private String unique;
    private String time;

    public String getUnique() {
        return unique;
    }

    public String getTime() {
        return time;
    }
}
