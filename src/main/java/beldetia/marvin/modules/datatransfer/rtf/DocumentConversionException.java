package beldetia.marvin.modules.datatransfer.rtf;

/**
 * Thrown when formatted text (RTF or HTML) cannot be converted.
 */
public class DocumentConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public DocumentConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
