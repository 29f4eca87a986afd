package wh;

/**
 * Stand-in for Dagger's Preconditions (R8 name wh.b_2), as the Firebase Performance module uses it.
 */
public class b_2 {
    /**
     * checkNotNull: the reference, or a NullPointerException with the message when it is null.
     */
    public static <T> T c(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
