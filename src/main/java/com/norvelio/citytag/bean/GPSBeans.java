package com.norvelio.citytag.bean;

import java.util.List;

/**
 * The decrypted /D/Gd data: {"data":[GPSBean, ...]}.
 */
public class GPSBeans {
    private List<GPSBean> data;

    public List<GPSBean> getData() {
        return data;
    }
}
