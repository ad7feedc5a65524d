package com.beldetia.noam.importers.cambridgesoft.cdxml.internal;

import com.beldetia.noam.tools.geom.AbstractFormatSpecifics;
import com.beldetia.noam.tools.geom.PointFactory;

/**
 * Point factory using the CDXML format specifics: a bond is 30 points long and coordinates are
 * given in points.
 */
public class CdxmlPointFactory extends PointFactory {

    public CdxmlPointFactory() {
        super(new CdxmlFormatSpecifics());
    }

    private static final class CdxmlFormatSpecifics extends AbstractFormatSpecifics {

        @Override
        public double getBondLength() {
            return 30D;
        }

        @Override
        public double getUnitsPerPoint() {
            return 1D;
        }
    }
}
