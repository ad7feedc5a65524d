/*
 * Supplies the CDX-specific constants, a bond length of 30 and 65536 units per point, to the
 * shared geometry code.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal;

import com.beldetia.noam.tools.geom.AbstractFormatSpecifics;

/**
 * CDX file format specific properties.
 */
public class CdxFormatSpecifics extends AbstractFormatSpecifics {

    public double getBondLength() {
        return 30D;
    }

    public double getUnitsPerPoint() {
        return 65536D;
    }

}
