/*
 * Carries one flag set at construction: whether Bluetooth is on.
 */
package com.norvelio.blecontrol.bean;

/**
 * 蓝牙开关状态 (EventBus)
 */
public class EventBleState {
    private boolean isOpen;

    public EventBleState(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
