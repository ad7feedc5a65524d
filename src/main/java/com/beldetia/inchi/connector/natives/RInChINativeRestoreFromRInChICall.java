/*
 * Splits a RInChI and its auxiliary info into component InChIs through the native RInChI library,
 * then rebuilds a ReactionDTO. The native output is one text block of key:value lines: D sets the
 * direction, and R, P and A add a structure to reactants, products or agents. Each InChI value is
 * restored to a StructureDTO by an InChIService. The native permit stays held through the whole
 * parse, including those restorations.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.InChIService;
import com.beldetia.inchi.connector.InChIServiceException;
import com.beldetia.inchi.connector.ReactionDTO;
import com.beldetia.inchi.connector.ReactionDirection;
import com.beldetia.inchi.connector.StructureDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RInChINativeRestoreFromRInChICall implements Callable<ReactionDTO> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RInChINativeRestoreFromRInChICall.class);

    private InChIService inchiService = new InChIService();

    private String input;
    private String aux;

    RInChINativeRestoreFromRInChICall(final String input, final String aux) {
        this.input = input;
        this.aux = aux;
    }

    @Override
    public ReactionDTO call() throws Exception {
        final RInChILibrary nativeRInChI = RInChINativeLibraryHandler.getInstance();
        try{
            String[] inchis = new String[1];
            int callResult = nativeRInChI.rinchilib_inchis_from_rinchi(input, aux, inchis);
            if (callResult != 0) {
                String errorMsg = nativeRInChI.rinchilib_latest_err_msg();
                throw new IOException("Could not read RInChI, result status: " + callResult + ", message:" + errorMsg);
            }
            BufferedReader reader = new BufferedReader(new StringReader(inchis[0]));

            ReactionDirection direction = ReactionDirection.FORWARD;
            List<StructureDTO> reactants = new ArrayList<>();
            List<StructureDTO> agents = new ArrayList<>();
            List<StructureDTO> products = new ArrayList<>();
            String line;

            while ((line = reader.readLine()) != null) {
                // A line without a colon stops the parse; the IOException is caught below and
                // wrapped like any other failure.
                if (!line.contains(":")) {
                    throw new IOException("RInChI explode has unexpected result. Malformed line is: '" + line
                            + "'. Every line should contain : to separate keys and values.");
                }
                String[] splitted = line.split(":");
                // Only lines that split into exactly two parts are used. "R:InChI=1S/H2O/h1H2"
                // gives key R and the InChI, while "D:" splits into one part and is skipped, as is
                // any value that itself contains a colon.
                if (splitted.length == 2) {
                    String key = splitted[0];
                    String value = splitted[1];
                    switch (key) {
                        case "D":
                            direction = translateDirection(value);
                            break;
                        case "R":
                            readStructureIntoRole(value, reactants);
                            break;
                        case "P":
                            readStructureIntoRole(value, products);
                            break;
                        case "A":
                            readStructureIntoRole(value, agents);
                            break;
                        default:
                            LOGGER.warn("Unknown key in RInChI explode: " + key + ".");
                    }
                }
            }
            // Without a D line the direction stays FORWARD, and each list keeps the order of its
            // lines.
            return new ReactionDTO(direction, reactants, agents, products);
        } catch (final Throwable t) {
            LOGGER.error("Unknown error occured", t);
            throw new IOException("Native call failed.", t);
        } finally {
            if (nativeRInChI != null) {
                RInChINativeLibraryHandler.releaseInstance();
            }
        }
    }

    private void readStructureIntoRole(final String value, final List<StructureDTO> roleStructures)
            throws InChIServiceException {
        // Values that do not start with InChI= are dropped without a warning.
        if (value.startsWith("InChI=")) {
            roleStructures.add(inchiService.restoreStructureFromInChI(value));
        }
    }

    private ReactionDirection translateDirection(final String value) {
        // Maps "+", "-" and "=" to forward, backward and equilibrium; anything else falls back to
        // FORWARD.
        switch(value) {
        case "+":
            return ReactionDirection.FORWARD;
        case "-":
            return ReactionDirection.BACKWARD;
        case "=":
            return ReactionDirection.EQUILIBRIUM;
        default:
            return ReactionDirection.FORWARD;
        }
    }
}
