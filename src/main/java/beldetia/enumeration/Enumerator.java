/*
 * Command-line tool that reads molecules from the configured importers and then does one of two
 * things: it writes their enumerated structures through a MolExporter, or it prints one expansion
 * count per molecule. main parses the options with CLQ, and the presence of -e decides which path
 * runs. enumerate() turns the letter code into a feature bit mask, configures one
 * MarkushEnumeratorFactory and wraps each enumerator it creates in a SearchEnumerator. count()
 * feeds every molecule to one reused ExpansionCounter. Both paths share the atom indexes from -a
 * and a buffered PrintStream aimed at a file or at standard output.
 */
package beldetia.enumeration;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.CLQ;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.util.MolFilter;
import beldetia.util.ValenceFilter;
import beldetia.util.config.ConfigTools;

import com.beldetia.version.VersionInfo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Enumerator {

    
    private static final String NL = System.getProperty("line.separator");

    
    /**
     * Printed when there are no arguments or -h is given; the letters listed under -e are the
     * single-character keys that enumerate() maps to feature bits.
     */
    private static final String HELPTEXT = 
    	"MolEnumerator , (C) 1999-" + VersionInfo.getBuildYear() + " Vendor Ltd." + NL +
    	"Molecule enumerator." + NL + 
        "Usage:" + NL +
        "  enumerate [input file(s)] -e <enumeration-code> [options]" + NL + 
        "  count     [input file(s)] [options]" + NL +
        NL +
        "Options: " + NL +
        "  -h, --help                           this help message" + NL +
        "  -a, --atom-indexes <list>            enumerate atom list specified by" + NL +
        "                                       a comma separated list of 1-based" + NL +
        "                                       union atom indexes" + NL +
        NL +
        "Enumeration options:" + NL +
        "  -e, --enumerate [lrabmtA]            enumerate a combination of:" + NL +
        "                                       l - link nodes and repeating units" + NL +
        "                                       r - R-groups" + NL +
        "                                       a - atom lists" + NL +
        "                                       b - bond lists" + NL +
        "                                       m - multiple position bonds" + NL +
        "                                       t - tautomers" + NL +
        "                                       A - ambiguous aromaticity" + NL +
        "                                       (default: count lrabm)" + NL +
        "  -r, --random                         random enumeration" + NL +
        "  -o, --code                           generate enumeration code" + NL +
        "  -i, --structureid <ID or tag name>   Markush structure ID" + NL +
        "                                       or SDF/MRV tag name storing the ID" + NL +
        "                                       to be used in the enumeration code" + NL +
        "                                       (default: no structure ID)" + NL +
        "  -m, --max <count>                    max number of structures" + NL +
        "                                       (default: 1 for random enumeration," + NL +
        "                                       otherwise returns all enumerations)" + NL +
        "  -f, --format <format>                output file format (default: smiles)" + NL +
        "  -C, --clean <dim[:opts]>             clean output molecules (dim: 2 or 3)" + NL +
        "                                       with options" + NL +
        "                                       (default: t2000 - time limit: 2 sec)" + NL +
        "            (see http://www.vendor.example/marvin/help/sci/cleanoptions.html)" + NL +
        "  -n, --no-valence-check               no valence check, all enumerations," + NL +
        "                                       including molecules with valence errors" + NL +
        "                                       ('count' always counts all enumerations)" + NL +
        NL +
        "Count options:" + NL +
        "  -m, --mode [small|large|magnitude]   count mode:" + NL +
        "                                       small - counts if less than 2^63" + NL +
        "                                       large - counts always" + NL +
        "                                       magnitude - number of digits" + NL +
        "                                       (default: large)" + NL +
        NL +
        "Output options:" + NL +
        "  -o, --output <filepath>              output file (default: standard output)" + NL +
        NL +
        "Examples:" + NL +
        "  enumerate mols.sdf -e lrabm -f sdf -C 2 -o out.sdf" + NL +
        "  enumerate mols.sdf -e rab -a 2,5,10" + NL +
        "  count mols.sdf" + NL;
        
    /**
     * Command line interface.
     */
    public static void main(String[] args) 
        throws Exception {
        // Product information is registered with the license handler before any option is read or
        // any molecule is processed.
        LicenseHandler.getInstance().
            setSoftwareInformation("Beldetia", "Enumerator CLI");
        CLQ clq = new CLQ(args, null);
        if (args.length == 0 || clq.lookup("-h", "--help", "", 1, false, false) != null) {
            System.out.println(HELPTEXT);
            return;
        }
        String commands = null;
        int max = -1;
        String format = null;

        CLQ.Parameter pAtoms = clq.lookup("-a", "--atom-indexes", "", 2, false, false);
        String atoms = pAtoms == null ? null : pAtoms.getString();
        // Parsed before the mode is chosen because both enumerate() and count() pass these indexes
        // on; null when -a is absent, and a non-numeric entry throws NumberFormatException here.
        int[] indexes = getAtomIndexes(atoms);

        boolean random;
        CLQ.Parameter pCode = clq.lookup("-e", "--enumerate", "", 2, false, false);
        // The -e value both selects the mode and carries the code: null sends main to count(), and
        // any string sends it to enumerate().
        commands = pCode == null ? null : pCode.getString();

        // Whether enumeration codes are generated for the enumerated molecules
        boolean enumCodeNeeded;
        
        String structureID;
        
        MolExporter exporter = null;
        OutputStream outputStream = null;
        PrintStream out = null;
        try {

            CLQ.Parameter pOutput = clq.lookup("-o", "--output", "", 2, false, false);
            // A file given by -o replaces standard output; the PrintStream adds buffering, so
            // output reaches the destination only when it is flushed or closed.
            outputStream = pOutput == null ? System.out :
            	new FileOutputStream(pOutput.getString());
            out = new PrintStream(new BufferedOutputStream(outputStream));

            if (commands != null) {
            	random = clq.lookup("-r", "--random", "", 1, false, false) != null;
                enumCodeNeeded = clq.lookup("-o", "--code", "", 1, false, false) != null;
                CLQ.Parameter pStructureID = clq.lookup("-i", "--structureid", "", 2, false, false);
                structureID = (pStructureID == null) ? null : pStructureID.getString();
                CLQ.Parameter pMax = clq.lookup("-m", "--max", "", 2, false, false);
                // Without -m, random mode yields one structure and ordinary mode yields all of
                // them (-1 means unlimited).
                max =  pMax == null ? (random ? 1 : -1) : pMax.getInt();
                CLQ.Parameter pFormat = clq.lookup("-f", "--format", "", 2, false, false);
                format = pFormat == null ? "smiles" : pFormat.getString();
                // 0 means no cleaning; enumerate() calls Cleaner only for a nonzero dimension.
                int cleanDim = 0;
                String cleanOpts = "t2000";
                CLQ.Parameter pClean = clq.lookup("-C", "--clean", "", 2, false, false);
                if (pClean != null) {
                    // Only the first character is parsed as the dimension, and everything after
                    // the second character becomes the options: "2" keeps t2000, "3:" gives null
                    // options, and "2:t500" gives "t500". A non-digit first character throws
                    // NumberFormatException, and an empty value leaves cleaning off.
                    String cleanStr = pClean.getString();
                    int len = cleanStr.length();
                    if (len > 0) {
                        cleanDim = Integer.parseInt(cleanStr.substring(0, 1));
                        if (len > 2) {
                            cleanOpts = cleanStr.substring(2);
                        } else if (len == 2) {
                            cleanOpts = null;
                        }
                    }
                }
                // Without -n, every enumerated molecule goes through the shared ValenceFilter
                // instance; with -n, the factory receives a null filter.
                boolean checkValence = clq.lookup("-n", "--no-valence-check", "", 1, false, false) == null;
                ValenceFilter filter = checkValence ? ValenceFilter.INSTANCE : null;
                MolImporter[] importers = ConfigTools.getTargetMolImporters(clq);
                exporter = new MolExporter(out, format);
                enumerate(commands, importers, random, max, indexes, 
                        exporter, cleanDim, cleanOpts, filter, enumCodeNeeded, structureID);
            } else {
                // In count mode, -m is read as the mode name, not as a maximum.
                CLQ.Parameter pMode = clq.lookup("-m", "--mode", "", 2, false, false);
                String mode = pMode == null ? "large" : pMode.getString();
                MolImporter[] importers = ConfigTools.getTargetMolImporters(clq);
                count(mode, importers, indexes, out);
            }
        } finally {
            // Only a file stream is closed here, so standard output stays open; the instanceof
            // test also fails for null, which happens when opening the file throws before out is
            // built.
            if (outputStream instanceof FileOutputStream)
            	if (out instanceof PrintStream)
            		out.close();        // closes the underlying stream too
        }
    }


    /**
     * Parses a comma or space separated list of 1-based atom indexes
     * into 0-based indexes.
     */
    private static int[] getAtomIndexes(String list) throws NumberFormatException{
        // A missing list returns null, while an empty or separator-only string returns an empty
        // array.
        if (list == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(list, ", ");
        //number of indices is the number of comma or space delimited
        //substrings in the list
        int [] inds = new int[st.countTokens()]; 
        int i = 0;
        while (st.hasMoreTokens()) { 
            //convert to 0-based
            inds[i++] = Integer.parseInt(st.nextToken()) - 1;
        }
        return inds;
    }

    
    private static void enumerate(String commands, MolImporter[] importers, boolean random, int max, int[] indexes,
    		MolExporter exporter, int cleanDim, String cleanOpts,
    		MolFilter filter, boolean enumCodeNeeded, String structureID) 
        throws Exception {
        // Keys of length one or two map to feature bits that are OR-ed together; the two-character
        // keys do not appear in the help text.
        Hashtable<String, Integer> enumCommands = new Hashtable<String, Integer>();
        enumCommands.put("l", 4097);
        enumCommands.put("r", 8);
        enumCommands.put("a", 16);
        enumCommands.put("b", 32);
        enumCommands.put("m", 2048);
        enumCommands.put("t", 2);
        enumCommands.put("A", 4);
        enumCommands.put("v1", 64);
        enumCommands.put("v2", 192);
        enumCommands.put("v3", 320);
        int features = 0;
        // Parsing is greedy: at each position the two-character key is tried before the
        // one-character key. For "v2ra", "v2" matches and i skips its second character; then "ra"
        // fails and "r" matches, and finally "a" matches, giving 192 | 8 | 16 = 216.
        for (int i = 0; i < commands.length(); i++) {
            Integer code = null;
            String c = null;
            for (int cl = 2; cl >= 1; cl--) {
                if (i + cl <= commands.length()) {
                    c = commands.substring(i, i + cl);
                    code = enumCommands.get(c);
                    if (code != null) {
                        features |= code.intValue();
                        i += cl - 1;
                        break;
                    }
                }
            }
            // c then holds the one-character substring that failed, so "x" or a lone "v" is
            // reported; an empty code string leaves features at 0 without an error.
            if (code == null) {
                throw new IllegalArgumentException("Invalid command: " + c);
            }
        }
        // The combined mask is split into the part handled by the Markush factory and the part
        // handled by the SearchEnumerator wrapper.
        int markushFeatures = SearchEnumerator.getMarkushFeatures(features);
        int queryFeatures = SearchEnumerator.getQueryFeatures(features);
        MarkushEnumeratorFactory factory = new MarkushEnumeratorFactory(markushFeatures);
        factory.setFilter(filter);
        factory.setRandom(random);
        factory.setEnumCodeNeeded(enumCodeNeeded);
        factory.setStructureID(structureID);
        Molecule mol = null;
        for (int i = 0; i < importers.length; i++) {
            while ((mol = importers[i].read()) != null) {
                MolEnumerator me = factory.createEnumerator(mol, indexes);
                SearchEnumerator se = new SearchEnumerator(me, queryFeatures);
                // hasMoreElements() is checked first, so max is decremented only when a structure
                // exists. max is shared by all input molecules and therefore caps the total
                // output: with max 2, the test passes at 2 and 1 and fails at 0. A value of -1 is
                // never decremented, while 0 or any other negative value writes nothing.
                while (se.hasMoreElements() && (max == -1 || (max > 0 && max-- > 0))) {
                	Molecule eMol = se.nextElement();
                	if (cleanDim != 0) {
                		Cleaner.clean(eMol, cleanDim, cleanOpts);
                	}
                    exporter.write(eMol);
                }
            }
            importers[i].close();
        }
        // The exporter is closed once, after every importer has been read, so all structures go to
        // the same output.
        exporter.close(2);
    }
    
    private static void count(String mode, MolImporter[] importers, int[] indexes, PrintStream out)
        throws Exception {
        ExpansionCounter counter = new ExpansionCounter();
        // Only the first letter of the mode is used, case-insensitively: "small" selects S and
        // "magnitude" selects M, while "large" or any other text reaches the default that shares
        // the L case. An empty mode string throws StringIndexOutOfBoundsException.
        char m = mode.toUpperCase().charAt(0);
        String result = null;
        Molecule mol = null;
        for (int i = 0; i < importers.length; i++) {
            while ((mol = importers[i].read()) != null) {
                counter.setMolecule(mol, indexes);
                switch(m) {
                default:
                case 'L': result = counter.countExpansionsString();
                    break;
                case 'S': result = String.valueOf(counter.countExpansions());
                    break;
                case 'M': result = String.valueOf(counter.countExpansionsMagnitude());
                    break;
                }
                // One line is printed per input molecule, in the order the importers return them.
                out.println(result);
            }
            importers[i].close();
        }
        // Flushing pushes the buffered results out even when the stream writes to standard output.
        out.flush();
        if (out != System.out)
        	out.close();
    }
}
