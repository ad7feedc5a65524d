package beldetia.marvin.modules.win;

/**
 * Thrown when a native facility is used on a platform that does not provide it.
 */
public class UnsupportedPlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedPlatformException(String message) {
        super(message);
    }
}
