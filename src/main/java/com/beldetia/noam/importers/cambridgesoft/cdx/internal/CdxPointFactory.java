package com.beldetia.noam.importers.cambridgesoft.cdx.internal;

import com.beldetia.noam.tools.geom.PointFactory;

/**
 * Point factory using the CDX format specifics.
 */
public class CdxPointFactory extends PointFactory {

    public CdxPointFactory() {
        // Points created here use the CDX scale from CdxFormatSpecifics.
        super(new CdxFormatSpecifics());
    }
}
