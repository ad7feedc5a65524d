package beldetia.marvin.io;

import java.io.IOException;

/**
 * Thrown when a structure cannot be written in the requested format.
 */
public class MolExportException extends IOException {

    private static final long serialVersionUID = 1L;

    public MolExportException(String message) {
        super(message);
    }

    public MolExportException(String message, Throwable cause) {
        super(message, cause);
    }

    public MolExportException(Throwable cause) {
        super(cause);
    }
}
