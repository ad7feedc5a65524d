package com.beldetia.noam.importers.cambridgesoft.cdxml;

/**
 * Builder interface indicating that the element where the builder is used within the CDXML is a 'curve' element.
 */
public interface CdxmlCurveBuilder {
}
