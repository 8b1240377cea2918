/*
 * Carries one flag fixed at construction: whether the tag is now connected.
 */
package com.norvelio.blecontrol.bean;

/**
 * 设备连接状态 (EventBus)
 */
public class EventDevConnetState {
    private boolean isConnect;

    public EventDevConnetState(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean isConnect() {
        return isConnect;
    }
}
