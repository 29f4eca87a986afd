/*
 * Maps each outcome to a fixed int so it can be stored and restored; fromValue finds the constant
 * by scanning values() in order.
 */
package ui;

/**
 * The outcome a progress dialog's result view shows. The value is what goes into saved state.
 */
public enum ResultState {
    /**
     * Values must stay unique and unchanged, since saved state holds them.
     */
    SUCCESS(0),
    FAILED(1),
    WARNING(2);

    private final int value;

    ResultState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives SUCCESS.
     */
    public static ResultState fromValue(int value) {
        for (ResultState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return SUCCESS;
    }
}
