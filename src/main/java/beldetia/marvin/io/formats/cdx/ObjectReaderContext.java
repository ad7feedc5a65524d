package beldetia.marvin.io.formats.cdx;

/**
 * The units of the CDX or CDXML input that {@link CDXObjectReader} reads: the document's bond
 * length gives the scale to Marvin coordinates.
 */
public interface ObjectReaderContext {

    /**
     * Sets the bond length of the document, in the units of the input.
     */
    void setBondLength(double bondLength);

    /**
     * The factor that maps input units to Marvin units (a bond length becomes 1.54).
     */
    double getUnitsToMarvin();
}
