/*
 * Callable that computes an InChIKey from an InChI string with GetINCHIKeyFromINCHI, holding the
 * library permit only for the duration of that one native call. The status code is checked, and
 * the key bytes the native call wrote are turned into a trimmed string.
 */
package com.beldetia.inchi.connector.natives;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InChINativeGenerateInChIKeyCall implements Callable<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InChINativeGenerateInChIKeyCall.class);
    private String input;

    InChINativeGenerateInChIKeyCall(String input) {
        this.input = input;
    }

    @Override
    public String call() throws Exception {
        String result;
        InChILibrary nativeInChI = InChINativeLibraryHandler.getInstance();
        try {
            // Output buffers for the native call: 28 bytes for the key and 64 for each extra part;
            // only the key buffer is read afterwards.
            byte[] output = new byte[28];
            byte[] outputX1 = new byte[64];
            byte[] outputX2 = new byte[64];
            int nativeStatus = nativeInChI.GetINCHIKeyFromINCHI(input, 0, 0, output, outputX1, outputX2);
            Optional<InChINativeStatus> status = InChINativeStatus.forIntValue(nativeStatus);
            if (!status.isPresent()) {
                LOGGER.warn("Unknow native GetINCHIKeyFromINCHI call status ({}).", nativeStatus);
            }
            // Only the status code can be reported here, because this native call returns no
            // message or log.
            if (status.isPresent() && status.get().isError() ) {
                LOGGER.error("Native GetINCHIKeyFromINCHI({}) call reurned with an error. Error code is: {}.", input, nativeStatus);
                throw new IOException("Native GetINCHIKeyFromINCHI("+input+") call reurned with an error. Error code is: "+nativeStatus+".");
            } else if (status.isPresent() && status.get().isWarning()) {
                LOGGER.warn("Native GetINCHIKeyFromINCHI call reurned with a warning.");
            }

            // Decodes with the platform charset; trim drops characters at or below U+0020, so a
            // key followed by zero bytes comes back without them.
            result = new String(output).trim();
        } catch (Throwable t) {
            // The error IOException above is caught and wrapped as well, so callers always see
            // "Native call failed." with the cause attached.
            LOGGER.error("Unknown error occured", t);
            throw new IOException("Native call failed.", t);
        } finally {
            // No native struct to free here; only the permit is returned.
            InChINativeLibraryHandler.releaseInstance();
        }
        return result;
    }
}
