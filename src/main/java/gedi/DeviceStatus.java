package gedi;

/** The physical key found by SystemManager.scanKey, NONE when no key is down. */
public enum DeviceStatus {
    NONE, KEY_HOME, KEY_CANCEL, KEY_ENTER, KEY_UP, KEY_DOWN, KEY_CLEAR,
    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9
}
