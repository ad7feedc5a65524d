/*
 * Computes a RInChIKey of the requested type from reaction file text through the native RInChI
 * library, following the same sequence of acquire, call, status check and release as the RInChI
 * generation call.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.RInChIKeyType;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RInChINativeGenerateRInChIKeyFromMDLCall implements Callable<String> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RInChINativeGenerateRInChIKeyFromMDLCall.class);

    private String input;
    private RInChIKeyType keyType;

    RInChINativeGenerateRInChIKeyFromMDLCall(final String input, final RInChIKeyType keyType) {
        this.input = input;
        this.keyType = keyType;
    }

    @Override
    public String call() throws Exception {
        // getInstance blocks until the single permit is free, and the finally block returns it
        // through releaseInstance.
        final RInChILibrary nativeRInChI = RInChINativeLibraryHandler.getInstance();
        try {
            String[] result = new String[1];
            int callResult = nativeRInChI.rinchilib_rinchikey_from_file_text("AUTO", input,
                    keyType.getOneLetterName(), false, result);
            // A non-zero status means an error. The library's latest error message is read while
            // the permit is still held, so no other caller can have touched the library in
            // between.
            if (callResult != 0) {
                String errorMsg = nativeRInChI.rinchilib_latest_err_msg();
                throw new IOException(
                        "Could not generate RInChIKey, result status: " + callResult + ", message:" + errorMsg);
            }
            return result[0];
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
