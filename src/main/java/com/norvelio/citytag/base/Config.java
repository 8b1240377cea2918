/*
 * Constant key names, each equal to its own string; the inline comments give what each key stands
 * for.
 */
package com.norvelio.citytag.base;

public class Config {
    public final static String ISLOGIN="ISLOGIN"; //是否登录
    public final static String TAGID="TAGID"; //标签id
    public final static String SN="SN"; //标签sn
    public final static String ADDRESS="ADDRESS"; //标签设备地址
    public final static String UNIQUE="UNIQUE"; //唯一标识
    public final static String ISPRIVATE="ISPRIVATE";
}
