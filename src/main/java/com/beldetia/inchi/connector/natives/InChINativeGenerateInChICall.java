/*
 * Callable that turns a StructureDTO into an InChI string through the native GetINCHI call.
 * InputProcessor translates the DTO and the options into the native input struct, and the returned
 * code is mapped through InChINativeStatus. The result is the InChI alone, or the InChI and the
 * AuxInfo separated by a line break. The library permit is held from getInstance until the finally
 * block, which also frees the native output with FreeINCHI.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.natives.types.inchi.InputStruct;
import com.beldetia.inchi.connector.natives.types.inchi.OutputINCHI;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InChINativeGenerateInChICall implements Callable<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(InChINativeGenerateInChICall.class);
    private StructureDTO input;
    private String options;
    /**
     * Static, so these are shared by every instance of this class; they are assigned only after
     * getInstance has handed out the single permit.
     */
    private static InputStruct inputStruct;
    private static OutputINCHI nativeOutput;

    InChINativeGenerateInChICall(StructureDTO input, String options) {
        this.input = input;
        this.options = options;
    }

    @Override
    public String call() throws Exception {
        String result;
        // An empty atom list returns "InChI=1S//" without taking a permit or calling native code.
        if (input.getAtoms().isEmpty()) {
            return "InChI=1S//";
        }
        InChILibrary nativeInChI = InChINativeLibraryHandler.getInstance();
        try {
            nativeOutput = new OutputINCHI("", "", "", "");
            InputProcessor processor = new InputProcessor(input);
            inputStruct = processor.translateInput(options);

            int nativeStatus = nativeInChI.GetINCHI(inputStruct,nativeOutput);
            Optional<InChINativeStatus> status = InChINativeStatus.forIntValue(nativeStatus);
            // An unknown code is only warned about; an error throws with the native message and
            // log; a warning is logged only when the library supplied a message.
            if (!status.isPresent()) {
                LOGGER.warn("Unknow native GetINCHI call status ({}).", nativeStatus);
            }
            if (status.isPresent() && status.get().isError() ) {
                LOGGER.error("Native GetINCHI({}) call reurned with an error. Error code is: {}. Message: {}. Log: {}", input, nativeStatus, nativeOutput.szMessage, nativeOutput.szLog);
                throw new IOException("Native GetINCHI("+input+") call reurned with an error. Error code is: "+nativeStatus+". Message: "+nativeOutput.szMessage+". Log: "+nativeOutput.szLog);
            } else if (status.isPresent() && status.get().isWarning() && nativeOutput.szMessage != null) {
                LOGGER.warn("Native GetINCHI call reurned with a warning. Message: {}. Log: {}", nativeOutput.szMessage, nativeOutput.szLog);
            }

            // With an empty or null AuxInfo the result is just the InChI, such as
            // "InChI=1S/CH4/h1H4"; otherwise the AuxInfo follows on a second line.
            if (nativeOutput.szAuxInfo==null || nativeOutput.szAuxInfo.isEmpty()) {
                result = nativeOutput.szInChI;
            } else {
                result = nativeOutput.szInChI+System.lineSeparator()+nativeOutput.szAuxInfo;
            }
        } catch (Throwable t) {
            LOGGER.error("Unknown error occured", t);
            throw new IOException("Native call failed.", t);
        } finally {
            if (inputStruct != null) {
                inputStruct = null;
            }
            if (nativeInChI != null) {
                // FreeINCHI runs even when GetINCHI reported an error or threw, on the output
                // struct created at the start of the try.
                nativeInChI.FreeINCHI(nativeOutput);
            }
            InChINativeLibraryHandler.releaseInstance();
        }
        return result;
    }
}
