package beldetia.marvin.io.formats.cdxml;

import beldetia.marvin.io.formats.cdx.ObjectReaderContext;

class CdxmlObjectReaderContext implements ObjectReaderContext {

    /**
     * Default 30 gives scale 1.54/30, about 0.0513, until a length is set.
     */
    private double cdxBondLength = 30;

    @Override
    public void setBondLength(double bondLength) {
        // A zero length makes the scale infinite.
        cdxBondLength = bondLength;
    }

    /** Scale factor that maps one CDXML bond length to a Marvin bond length of 1.54. */
    @Override
    public double getUnitsToMarvin() {
        return (1.54/cdxBondLength);
    }

}
