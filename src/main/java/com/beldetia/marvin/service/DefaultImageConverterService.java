/*
 * Converts a base64-encoded image to base64-encoded TIFF behind a Marvin Advanced license check.
 * convertToTiff decodes the input into a BufferedImage, writes it with the first registered TIFF
 * writer into an in-memory stream, and re-encodes the bytes; the executor maps failures from
 * either step to an error response.
 */
package com.beldetia.marvin.service;

import com.beldetia.marvin.service.imageconverter.ImageConverterRequest;
import com.beldetia.marvin.service.imageconverter.ImageConverterService;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultImageConverterService implements ImageConverterService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultImageConverterService.class);

    @Override
    public ChemicalServiceResponse convertToTiff(ImageConverterRequest request) {
        ChemicalServiceExecutor executor = new ChemicalServiceExecutor("Marvin Advanced");
        return executor.execute(() -> writeImage("tiff", decodeBase64(request.getImageBase64())));
    }

    private BufferedImage decodeBase64(String base64) throws IOException {
        LOG.debug("Decoding base64");
        // Invalid base64 throws IllegalArgumentException, which the executor reports as
        // BAD_REQUEST.
        byte[] decodedBytes = Base64.getDecoder().decode(base64);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedBytes);
        LOG.debug("Successfully decoded base64");
        // Returns null when no registered reader recognises the bytes; the IIOImage constructor
        // then rejects the null image with IllegalArgumentException.
        return ImageIO.read(inputStream);
    }

    private String writeImage(String imageFormat, BufferedImage image) throws IOException {
        LOG.debug("Configuring image");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // next throws NoSuchElementException if no TIFF writer is registered, giving
        // INTERNAL_ERROR.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(imageFormat).next();

        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

        LOG.debug("Successfully configured image");

        try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(outputStream)) {
            LOG.debug("Writing on output stream");
            writer.setOutput(imageOutputStream);
            writer.write(null, new IIOImage(image, null, null), writeParam);
            writer.dispose();
            LOG.debug("Successfully closed output stream");
        }

        // Runs after the try block closes the image stream, so all written bytes have been flushed
        // into outputStream.
        return Base64.getEncoder().encodeToString(outputStream.toByteArray());
    }
}
