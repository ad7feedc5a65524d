/*
 * Colors atoms from a per-atom label list stored in a molecule property. init turns the color
 * Properties into atom-set colors on the ViewPanel and keeps a list of normalized labels, where a
 * label's position plus one is its set number. perform reads the tagged property from the main
 * molecule graph, splits it into one label per atom, and gives each atom of the primary molecule
 * the set number of its label. perform relies on the label list that init builds.
 */
package beldetia.marvin.view.swing;

import beldetia.common.util.ColorParser;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class SDFColoring {
   
    private final ViewPanel vpan;
    private String sdfColoringPropertyTag = null;
    private Properties sdfColoringProps = null;
    private ArrayList<String> colorKeys = null;

    public SDFColoring(ViewPanel panel, String propname, Properties props) {
        vpan = panel;
        sdfColoringPropertyTag = propname;
        sdfColoringProps = props;
    }

    /**
     * Initialization: setting already known atom set colors.
     */
    public void init() {
        if (sdfColoringPropertyTag == null || sdfColoringProps == null) {
            return;
        }

        colorKeys = new ArrayList<>();
        Iterator<Object> iterator = sdfColoringProps.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String colorSt = sdfColoringProps.getProperty(key);
            Color color;
            try {
                // A color string that cannot be parsed is reported on standard error and falls
                // back to black, so its label still gets a set.
                color = ColorParser.parseColor(colorSt);
            } catch (IllegalArgumentException ex) {
                System.err.println("Unknown color string: \"" + colorSt + "\".");
                color = Color.black;
            }
            if (key.equals("other")) {
                vpan.setAtomSetColor(63, color);
            } else if (key.equals("empty")) {
                vpan.setAtomSetColor(0, color);

            } else {
                // Reading the size before adding gives the first ordinary label set 1, the second
                // set 2, and so on, which matches the indexOf + 1 lookup in perform. The numbering
                // follows the Properties iteration order. The keys "other" and "empty" are never
                // added, so they take no number.
                vpan.setAtomSetColor(colorKeys.size() + 1, color);
                // alphabetic order
                colorKeys.add(orderTokens(key, "/"));
            }
        }
    }

    /**
     *
     * @param doc
     * @return true if the molecule has been modified
     */
    public boolean perform(MDocument doc) {
        boolean changed = false;
        Molecule mainmol = (Molecule) doc.getMainMoleculeGraph();
        Molecule primol = doc.getPrimaryMolecule();
        if (sdfColoringPropertyTag != null) {
            String symbols = MPropHandler.getPropertyString(mainmol, sdfColoringPropertyTag);
            if (symbols != null) {
                // Delimiters are returned as tokens so that empty entries survive. For example,
                // "a;;b" yields a, "", b, and a leading or trailing ";" adds a "" at that end.
                StringTokenizer st = new StringTokenizer(symbols, ";", true);
                ArrayList<String> atoms = new ArrayList<>();
                boolean lastWasDelim = true;

                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token.equals(";")) {
                        if (lastWasDelim) {
                            atoms.add("");
                        }
                        lastWasDelim = true;
                    } else {
                        lastWasDelim = false;
                        atoms.add(token);
                    }
                }

                // This is true when the text ends with ";" or is empty, so an empty property gives
                // one empty entry.
                if (lastWasDelim) {
                    atoms.add("");
                }

                // Labels are matched to atoms by position, so a count mismatch leaves every atom
                // unchanged and perform returns false.
                if (atoms.size() != primol.getAtomCount()) {
                    System.err.println("Warning : "
                            + "Property count and molecule number mismatch.");
                } else {
                    //update atomsets
                    for (int x = 0; x < atoms.size(); x++) {
                        String atomSt = atoms.get(x);
                        if (atomSt.length() > 0) {

                            //alphabetic ordering (better label matching)
                            String newAtomSt = orderTokens(atomSt, "/");
                            atoms.set(x, newAtomSt);
                            int num;
                            // If two color keys normalize to the same label, indexOf finds the
                            // first one. A label missing from the table falls into the same set as
                            // the "other" key.
                            if ((num = colorKeys.indexOf(newAtomSt)) != -1) {
                                primol.getAtom(x).setSetSeq(num + 1);
                            } else {
                                primol.getAtom(x).setSetSeq(63); //other
                            }
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Sorts the tokens so that labels match whatever their order: "b/a//c" becomes "a/b/c". Only
     * the first character of the delimiter splits, empty tokens are dropped, and the whole
     * delimiter joins the result. A null or empty delimiter yields null.
     */
    private static String orderTokens(String input, String delimiter) {
        if (delimiter == null) {
            return null;
        }
        if (delimiter.isEmpty()) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(input, delimiter.substring(0, 1));
        ArrayList<String> list = new ArrayList<>();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        Collections.sort(list);
        String newSt = "";
        for (int y = 0; y < list.size(); y++) {
            if (y > 0) {
                newSt += delimiter;
            }
            newSt += list.get(y);
        }
        return newSt;
    }
}
