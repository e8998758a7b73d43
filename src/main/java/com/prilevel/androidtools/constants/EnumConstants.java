package com.prilevel.androidtools.constants;

public class EnumConstants {

    /**
     * Fragment transitions; FragmentController picks the animations by name.
     */
    public enum ANIMATION_TYPE implements com.prilevel.androidtools.interfaces.ANIMATION_TYPE {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT,
        TOP_TO_BOTTOM
    }

    /**
     * Integrity verdicts. The server's "status" is the value, so values()[status + 1] gives the
     * constant (a missing status, read as -1, gives ERROR). Only values above UNKNOWN pass.
     */
    public enum VERIFY_STATUS {
        ERROR(-1),
        UNKNOWN(0),
        MEETS_BASIC_INTEGRITY(1),
        MEETS_DEVICE_INTEGRITY(2),
        MEETS_STRONG_INTEGRITY(3);

        private final int value;

        VERIFY_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
