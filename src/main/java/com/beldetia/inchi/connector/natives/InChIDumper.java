/*
 * Command-line tool that reads an InChI string and an options string from standard input and
 * converts the InChI back into a structure with the native library. It then prints the native atom
 * table, the native log and message, and a StructureDTO built from the same native output. main
 * sets the order: handleInput may end the process early, then the library permit is taken,
 * performNativeCall fills the static nativeOutput, and both dump methods read that same struct.
 * The finally block frees the native struct and returns the permit whether the steps succeeded or
 * not, so both dumps must run before it.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.natives.types.inchi.Atom;
import com.beldetia.inchi.connector.natives.types.inchi.InputINCHI;
import com.beldetia.inchi.connector.natives.types.inchi.OutputStruct;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Optional;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InChIDumper {

    private static final Logger LOGGER = LoggerFactory.getLogger(InChIDumper.class);
    /**
     * Native result shared by performNativeCall, both dump methods and the cleanup in main; set to
     * null once it has been freed.
     */
    private static OutputStruct nativeOutput;
    private static InChILibrary nativeInChI;

    public static void main(String[] args) throws IOException {
        Scanner scanner = new Scanner(System.in);
        System.out.println("Input the InChI string:");
        String inchi = scanner.nextLine();
        System.out.println("Input the options string:");
        String options = scanner.nextLine();
        scanner.close();

        String input = handleInput(inchi);

        System.out.println("-----------------------------------------");

        // Takes the single library permit; every path from here must reach releaseInstance in the
        // finally block, or later callers of getInstance would block.
        nativeInChI = InChINativeLibraryHandler.getInstance();

        try {
            performNativeCall(input, options);
            System.out.println("-----------------------------------------");
            dumpInChINativeStruct();
            System.out.println("-----------------------------------------");
            dumpDTO();
        } catch (Throwable t) {
            LOGGER.error("Unknown error occured", t);
            System.err.println("Unknown error occured");
            System.err.println(t.getMessage());
            t.printStackTrace(System.err);
            System.out.println("PANIC!");
            throw new IOException("Native call failed.", t);
        } finally {
            if (nativeInChI != null) {
                // Frees the memory the library attached to nativeOutput before the permit is given
                // back.
                nativeInChI.FreeStructFromINCHI(nativeOutput);
            }
            nativeOutput = null;
            InChINativeLibraryHandler.releaseInstance();
        }
    }

    private static void dumpDTO() {
        System.out.println();
        System.out.println("As DTO:");
        ResultProcessor processor = new ResultProcessor();
        // Must run before main frees nativeOutput, because the processor reads the native struct
        // directly.
        StructureDTO resultDTO = processor.processResult(nativeOutput);
        System.out.println(resultDTO.toString());
    }

    private static void dumpInChINativeStruct() {
        System.out.println("InChI's internal model contains " + nativeOutput.num_atoms + " atoms");
        System.out.println("These atoms are:");
        // Views the native atom pointer as num_atoms consecutive Atom structs; with num_atoms 3
        // the array holds three entries, so the count must match what the library filled in.
        Atom[] nativeAtoms = (Atom[]) nativeOutput.atom.toArray(nativeOutput.num_atoms);
        int i=0;
        for (Atom nativeAtom : nativeAtoms) {
            String connection = "";
            // Only the first num_bonds entries of neighbor, bond_type and bond_stereo are read;
            // each one is appended as "neighbor(type: t, stereo: s); ".
            for(int ib = 0; ib< nativeAtom.num_bonds; ib++) {
                connection+=nativeAtom.neighbor[ib];
                connection+="(";
                connection+="type: "+nativeAtom.bond_type[ib];
                connection+=", stereo: "+nativeAtom.bond_stereo[ib];
                connection+="); ";
            }
            System.out.println("\tatom "+i+": "+ new String(nativeAtom.elname)+" connected to: "+connection);
            i++;
        }
        System.out.println("InChI's internal model contains "+nativeOutput.num_stereo0D +" 0D stereo data");
    }

    private static void performNativeCall(String input, String options) throws IOException {
        nativeOutput = new OutputStruct();
        // Takes the bytes in the platform default charset and re-decodes them as ASCII before they
        // are handed to the native call.
        String inputASCII = new String(input.getBytes(), Charset.forName("ASCII"));
        InputINCHI inp = new InputINCHI(inputASCII, options);

        int nativeStatus = nativeInChI.GetStructFromINCHI(inp, nativeOutput);
        // A code with no known status is only warned about and processing goes on; an error status
        // throws with the native message, and a warning is logged without stopping.
        Optional<InChINativeStatus> status = InChINativeStatus.forIntValue(nativeStatus);
        if (!status.isPresent()) {
            LOGGER.warn("Unknow native GetStructFromINCHI call status ({}).", nativeStatus);
        }
        if (status.isPresent() && status.get().isError()) {
            LOGGER.error("Native GetStructFromINCHI({}) call reurned with an error. Error code is: {}. Message: {}. Log: {}", input, nativeStatus, nativeOutput.szMessage, nativeOutput.szLog);
            throw new IOException("Native GetStructFromINCHI("+input+") call reurned with an error. Error code is: "+nativeStatus+". Message: "+nativeOutput.szMessage);
        }
        if (status.isPresent() && status.get().isWarning()) {
            LOGGER.warn("Native GetStructFromINCHI call reurned with a warning. Message: {}. Log: {}", nativeOutput.szMessage, nativeOutput.szLog);

        }
        System.out.println("Native call log:");
        System.out.println(nativeOutput.szLog);
        System.out.println("");
        System.out.println("Native call message:");
        System.out.println(nativeOutput.szMessage);
        System.out.println("");
    }

    private static String handleInput(String inchi) {
        System.out.println("LET'S DUMP!");
        // The empty structure "InChI=1S//" ends the JVM with status 0 before the library is
        // loaded, so no permit or native memory is involved.
        if (inchi.equals("InChI=1S//")) {
            System.out.println("Empty InChI Structure for InChI=1S//");
            System.out.println("BYE");
            System.exit(0);
        }
        System.out.println("input: " + inchi);
        System.out.println();
        return inchi;
    }
}
