/*
 * Turns reaction file text into a RInChI string plus its auxiliary info with one call into the
 * native RInChI library, and holds the handler's single permit for the whole call.
 */
package com.beldetia.inchi.connector.natives;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RInChINativeGenerateRInChIFromMDLCall implements Callable<String> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RInChINativeGenerateRInChIFromMDLCall.class);

    private String input;

    RInChINativeGenerateRInChIFromMDLCall(final String input) {
        this.input = input;
    }

    @Override
    public String call() throws Exception {
        final RInChILibrary nativeRInChI = RInChINativeLibraryHandler.getInstance();
        try {
            String[] result = new String[1];
            String[] auxResult = new String[1];
            // The format is "AUTO" and strict mode is off; the native side fills slot 0 of each
            // one-element array.
            int callResult = nativeRInChI.rinchilib_rinchi_from_file_text("AUTO", input, false, result, auxResult);
            if (callResult != 0) {
                String errorMsg = nativeRInChI.rinchilib_latest_err_msg();
                throw new IOException(
                        "Could not generate RInChI, result status: " + callResult + ", message:" + errorMsg);
            }
            return result[0] + System.lineSeparator() + auxResult[0];
        } catch (final Throwable t) {
            LOGGER.error("Unknown error occured", t);
            throw new IOException("Native call failed.", t);
        } finally {
            if (nativeRInChI != null) {
                RInChINativeLibraryHandler.releaseInstance();
            }
        }
    }

}
