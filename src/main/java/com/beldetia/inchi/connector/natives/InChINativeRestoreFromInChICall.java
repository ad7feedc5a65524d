/*
 * Callable that converts an InChI string plus options into a StructureDTO. GetStructFromINCHI
 * fills a native OutputStruct, the status is mapped through InChINativeStatus, and ResultProcessor
 * turns the struct into the DTO. The empty InChI returns an empty DTO without touching the
 * library. Otherwise the permit is held from getInstance until the finally block, which frees the
 * struct with FreeStructFromINCHI and returns the permit.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.natives.types.inchi.InputINCHI;
import com.beldetia.inchi.connector.natives.types.inchi.OutputStruct;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InChINativeRestoreFromInChICall implements Callable<StructureDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InChINativeRestoreFromInChICall.class);
    private String input;
    private String options;
    /**
     * Static and shared across instances; only set while the single library permit is held, and
     * reset to null after it is freed.
     */
    private static OutputStruct nativeOutput;

    InChINativeRestoreFromInChICall(String input, String options) {
        this.input = input;
        this.options = options;
    }

    @Override
    public StructureDTO call() throws Exception {

        StructureDTO result = new StructureDTO(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        // "InChI=1S//" returns a DTO with three empty lists, with no permit taken and no native
        // call made.
        if (input.equals("InChI=1S//")) {
            return result;
        }

        InChILibrary nativeInChI = InChINativeLibraryHandler.getInstance();
        try {
            nativeOutput = new OutputStruct();
            // Re-decodes the bytes as ASCII before they go into the native input struct.
            String inputASCII = new String(input.getBytes(), Charset.forName("ASCII"));
            InputINCHI inp = new InputINCHI(inputASCII, options);

            int nativeStatus = nativeInChI.GetStructFromINCHI(inp, nativeOutput);
            // Unknown codes are warned about only; errors throw with the native message; warnings
            // are logged and the structure is still converted.
            Optional<InChINativeStatus> status = InChINativeStatus.forIntValue(nativeStatus);
            if (!status.isPresent()) {
                LOGGER.warn("Unknown native GetStructFromINCHI call status ({}).", nativeStatus);
            }
            if (status.isPresent() && status.get().isError()) {
                LOGGER.error("Native GetStructFromINCHI({}) call reurned with an error. Error code is: {}. Message: {}. Log: {}", input, nativeStatus, nativeOutput.szMessage, nativeOutput.szLog);
                throw new IOException("Native GetStructFromINCHI(" + input + ") call reurned with an error. Error code is: " + nativeStatus + ". Message: " + nativeOutput.szMessage);
            }
            if (status.isPresent() && status.get().isWarning()) {
                LOGGER.warn("Native GetStructFromINCHI call reurned with a warning. Message: {}. Log: {}", nativeOutput.szMessage, nativeOutput.szLog);
            }

            ResultProcessor processor = new ResultProcessor();
            // Conversion must happen before the finally block frees nativeOutput, because the
            // processor reads the native struct directly.
            result = processor.processResult(nativeOutput);
        } catch (Throwable t) {
            // The error IOException above is wrapped again here, so callers see "Native call
            // failed." with the detailed exception as its cause.
            LOGGER.error("Unknown error occured", t);
            throw new IOException("Native call failed.", t);
        } finally {
            if (nativeInChI != null) {
                nativeInChI.FreeStructFromINCHI(nativeOutput);
            }
            nativeOutput = null;
            InChINativeLibraryHandler.releaseInstance();
        }
        return result;
    }
}
