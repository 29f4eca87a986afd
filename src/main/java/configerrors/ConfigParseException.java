/*
 * Checked exception for configuration parse failures; it carries an error code that is -1 unless
 * the two-argument constructor supplies one.
 */
package configerrors;

public class ConfigParseException extends Exception {
    private static final long serialVersionUID = 475022994858770424L;

    private int errorCode;

    public ConfigParseException(String message) {
        super(message);
        errorCode = -1;
    }

    public ConfigParseException(Exception e) {
        super(e);
        errorCode = -1;
    }

    public ConfigParseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
