package com.beldetia.marvin.service.imageconverter;

import com.beldetia.marvin.service.response.ChemicalServiceResponse;

/**
 * Implementations return their result wrapped in the shared chemical service response.
 */
public interface ImageConverterService {

    /**
     * Converts an image to TIFF.
     *
     * @param request The image to convert in base64 format
     * @return The conversion result.
     */
    ChemicalServiceResponse convertToTiff(ImageConverterRequest request);
}
