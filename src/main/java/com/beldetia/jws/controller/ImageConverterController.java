/*
 * Exposes a single POST endpoint, /tiff, that hands an image conversion request to the injected
 * ImageConverterService and maps the result with ResponseEntityMapper. Unlike the structure
 * controllers, it depends on this dedicated service instead of the shared chemical service.
 */
package com.beldetia.jws.controller;

import com.beldetia.jws.controller.util.ResponseEntityMapper;
import com.beldetia.marvin.service.imageconverter.ImageConverterRequest;
import com.beldetia.marvin.service.imageconverter.ImageConverterService;

import io.swagger.v3.oas.annotations.Parameter;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest-v1/jws/image/convert")
public class ImageConverterController {

    private final ImageConverterService imageConverterService;

    public ImageConverterController(
            final ImageConverterService service
    ) {
        imageConverterService = service;
    }

    /**
     * No consumes or produces types are declared, so content negotiation for the String body
     * follows Spring's defaults.
     */
    @PostMapping("/tiff")
    public ResponseEntity<String> tiff(
            @Parameter(required = true) @RequestBody final ImageConverterRequest request
    ) {
        return new ResponseEntityMapper(
                imageConverterService.convertToTiff(request)
        ).map();
    }
}
