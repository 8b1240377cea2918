package com.norvelio.blecontrol.config;

import java.util.UUID;

/**
 * The tag's characteristics: RX takes the commands, TX and 2TX notify the replies.
 */
public class Config {
    public static final UUID BLE_UUID_RX = UUID.fromString("7c3e0002-58a1-4f2b-9d6e-1b2c3d4e5f60");
    public static final UUID BLE_UUID_TX = UUID.fromString("7c3e0003-58a1-4f2b-9d6e-1b2c3d4e5f60");
    public static final UUID BLE_UUID_2TX = UUID.fromString("7c3e0004-58a1-4f2b-9d6e-1b2c3d4e5f60");
}
