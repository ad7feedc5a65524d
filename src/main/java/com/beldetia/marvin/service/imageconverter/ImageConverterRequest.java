/*
 * Request body holding the image to convert as a base64 string; unknown JSON fields are ignored
 * during deserialization, and Lombok supplies accessors and both constructors.
 */
package com.beldetia.marvin.service.imageconverter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageConverterRequest {

    @Schema(required = true, description = "The image to convert in base64 format")
    private String imageBase64;

}
