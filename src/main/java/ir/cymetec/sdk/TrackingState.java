/*
 * Enum with a single constant whose integer code getValue returns.
 */
package ir.cymetec.sdk;

public enum TrackingState {
    OPTED_OUT(1);

    private int value;

    TrackingState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
