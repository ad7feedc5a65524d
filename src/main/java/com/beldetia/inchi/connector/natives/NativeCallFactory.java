/*
 * Static factory that wraps request arguments into Callable objects, one per kind of InChI or
 * RInChI operation. The RInChI call classes only store their arguments when built and reach the
 * native library only when call() runs. The return type shows the result: a StructureDTO, a
 * ReactionDTO or a String.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.RInChIKeyType;
import com.beldetia.inchi.connector.ReactionDTO;
import com.beldetia.inchi.connector.StructureDTO;

import java.util.concurrent.Callable;

public final class NativeCallFactory {
    private NativeCallFactory() {}

    public static Callable<StructureDTO> createRestoreAuxInoCall(final String input) {
        return new InChINativeRestoreFromAuxInfoCall(input);
    }

    public static Callable<StructureDTO> createRestoreInChICall(final String input, final String options) {
       return new InChINativeRestoreFromInChICall(input, options);
    }

    public static Callable<String> createGenerateInChICall(final StructureDTO input, final String options) {
        return new InChINativeGenerateInChICall(input, options);
    }

    public static Callable<String> createGenerateStndInChICall(final StructureDTO input, final String options) {
        return new InChINativeGenerateStndInChICall(input, options);
    }

    public static Callable<String> createGenerateInChIKeyCall(final String input) {
        return new InChINativeGenerateInChIKeyCall(input);
    }

    public static Callable<ReactionDTO> createRestoreRInChICall(final String input,
                                                                final String aux) {
        return new RInChINativeRestoreFromRInChICall(input, aux);
    }

    /**
     * The resulting string is the RInChI and its auxiliary info, joined by the platform line
     * separator.
     */
    public static Callable<String> generateRInChIFromMDL(final String fileText) {
        return new RInChINativeGenerateRInChIFromMDLCall(fileText);
    }

    /**
     * keyType is handed to the native call as its one-letter name.
     */
    public static Callable<String> generateRInChIKeyFromMDL(final String fileText,
                                                            final RInChIKeyType keyType) {
        return new RInChINativeGenerateRInChIKeyFromMDLCall(fileText, keyType);
    }
}
