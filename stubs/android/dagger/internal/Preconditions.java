package dagger.internal;

/**
 * Stand-in for Dagger's Preconditions, as the Firebase Performance module uses it.
 */
public class Preconditions {
    /**
     * The reference, or a NullPointerException with the message when it is null.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
