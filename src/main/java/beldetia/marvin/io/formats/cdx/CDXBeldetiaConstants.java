package beldetia.marvin.io.formats.cdx;

/**
 * The constants of CDX and CDXML reading for the classes that build Marvin structures from the
 * object tree.
 */
public interface CDXBeldetiaConstants extends CDXConstants {
}
