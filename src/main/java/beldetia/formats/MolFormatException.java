package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a structure cannot be read or written in the requested format: the format is
 * unknown, cannot be recognized, or the input does not follow it.
 */
public class MolFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public MolFormatException() {
        super();
    }

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public MolFormatException(Throwable cause) {
        super(cause);
    }
}
