/*
 * Callable that rebuilds a StructureDTO from an AuxInfo string. Get_inchi_Input_FromAuxInfo fills
 * an InputStruct held inside an InputData wrapper, and ResultProcessor converts that struct into
 * the DTO. The library permit is taken first; the finally block frees the native input through the
 * wrapper's pInp pointer, clears the static fields, and returns the permit.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.natives.types.inchi.InputData;
import com.beldetia.inchi.connector.natives.types.inchi.InputStruct;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InChINativeRestoreFromAuxInfoCall implements Callable<StructureDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InChINativeRestoreFromAuxInfoCall.class);
    private String input;
    /**
     * Static and shared across instances; set only while the permit is held and set back to null
     * in the finally block.
     */
    private static InputStruct outputPlaceholderForNativeCall;
    private static InputData inputForNativeCall;

    InChINativeRestoreFromAuxInfoCall(String input) {
        this.input = input;
    }

    @Override
    public StructureDTO call() throws Exception {
        InChILibrary nativeInChI = InChINativeLibraryHandler.getInstance();
        StructureDTO result = new StructureDTO(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        try {
            outputPlaceholderForNativeCall = new InputStruct();
            // The wrapper holds the struct the native call fills, plus a 256-byte buffer where the
            // library writes an error message, which is read when the status is an error.
            inputForNativeCall = new InputData(outputPlaceholderForNativeCall, 0, new byte[256]);
            // Re-decodes the platform-default bytes as ASCII before the native call.
            String inputASCII = new String(input.getBytes(), Charset.forName("ASCII"));

            // The two false arguments are passed as bChiral and bSort.
            int nativeStatus = nativeInChI.Get_inchi_Input_FromAuxInfo(inputASCII, false, false, inputForNativeCall);
            Optional<InChINativeStatus> status = InChINativeStatus.forIntValue(nativeStatus);
            if (!status.isPresent()) {
                LOGGER.warn("Unknow native Get_inchi_Input_FromAuxInfo call status ({}).", nativeStatus);
            }
            if (status.isPresent() && status.get().isError() ) {
                LOGGER.error("Native Get_inchi_Input_FromAuxInfo call returned with an error. Error code is: {}.", nativeStatus);
                // The error buffer is decoded whole, so zero bytes after the message stay in the
                // text of the exception.
                throw new IOException("Native Get_inchi_Input_FromAuxInfo call returned with an error. Error code is: "+nativeStatus+". Message: "+new String(inputForNativeCall.szErrMsg));
            } else if (status.isPresent() && status.get().isWarning()) {
                LOGGER.warn("Native Get_inchi_Input_FromAuxInfo call returned with a warning.");
            }

            ResultProcessor processor = new ResultProcessor();
            // Replaces the empty DTO created above; a failure anywhere before this point ends in
            // an exception, so the empty DTO is never returned.
            result = processor.processResult(outputPlaceholderForNativeCall);

        } catch (Throwable t) {
            LOGGER.error("Unknown error occured", t);
            throw new IOException("Native call failed.", t);
        } finally {
            if (nativeInChI != null) {
                // Frees through the wrapper's pInp, the struct the native call filled, before the
                // fields are cleared.
                nativeInChI.Free_inchi_Input(inputForNativeCall.pInp);
            }
            outputPlaceholderForNativeCall = null;
            inputForNativeCall = null;
            InChINativeLibraryHandler.releaseInstance();
        }
        return result;
    }

}
