package beldetia.marvin.io;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MHashProp;
import beldetia.struc.prop.MListProp;
import beldetia.struc.prop.MMoleculeProp;
import beldetia.struc.prop.MStringProp;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts molecule and atom properties to strings, and molecule properties from strings.
 * Each string form parses back with the string constructor of its property class.
 */
public final class MPropHandler {

    /**
     * The format of molecule properties when none is given.
     */
    private static final String MOLECULE_FORMAT = "mrv";

    private MPropHandler() {
    }

    /**
     * Gets a property of a molecule as a string.
     *
     * @return the string value, or null if the molecule has no such property
     */
    public static String getPropertyString(MoleculeGraph mol, String key) {
        return convertToString(mol.properties(), key);
    }

    /**
     * Gets a property of a container as a string.
     *
     * @return the string value, or null if the container has no such property
     */
    public static String convertToString(MPropertyContainer mpc, String key) {
        MProp p = mpc.get(key);
        return p != null ? convertToString(p, null) : null;
    }

    /**
     * Converts a property to a string in full precision.
     *
     * @param fmt the format of molecule properties, "mrv" if null; other types ignore it
     */
    public static String convertToString(MProp p, String fmt) {
        return convertToString(p, fmt, 0);
    }

    /**
     * Converts a property to a string.
     *
     * @param fmt       the format of molecule properties, "mrv" if null; other types ignore it
     * @param precision the number of decimals of double values, or 0 for full precision
     * @throws IllegalArgumentException if a molecule cannot be written in the format
     */
    public static String convertToString(MProp p, String fmt, int precision) {
        if (p instanceof MStringProp s) {
            return s.stringValue();
        }
        if (p instanceof MDoubleProp d) {
            return toString(d.doubleValue(), precision);
        }
        if (p instanceof MDoubleArrayProp a) {
            StringBuilder sb = new StringBuilder();
            for (double x : a.getDoubleArray()) {
                sb.append(sb.isEmpty() ? "" : " ").append(toString(x, precision));
            }
            return sb.toString();
        }
        if (p instanceof MMoleculeProp m) {
            return MolExporter.toFormat(m.getMolecule(), fmt != null ? fmt : MOLECULE_FORMAT);
        }
        if (p instanceof MHashProp h) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < h.size(); i++) {
                sb.append(i > 0 ? ", [" : "[").append(h.getKey(i)).append('=');
                sb.append(h.get(i) != null ? convertToString(h.get(i), fmt, precision) : "").append(']');
            }
            return sb.toString();
        }
        if (p instanceof MListProp l) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < l.size(); i++) {
                sb.append(i > 0 ? ", [" : "[");
                sb.append(l.get(i) != null ? convertToString(l.get(i), fmt, precision) : "").append(']');
            }
            return sb.toString();
        }
        // booleans, integers, integer and byte arrays, fonts, coordinates and objects
        return p.toString();
    }

    /**
     * Creates a molecule property from a molecule string in any recognized format.
     */
    public static MMoleculeProp createMMoleculeProp(String s) throws IOException {
        return new MMoleculeProp(parseMolecule(s));
    }

    /**
     * Reads a molecule from a string in any recognized format.
     */
    public static Molecule parseMolecule(String s) throws IOException {
        return MolImporter.importMol(s);
    }

    private static String toString(double x, int precision) {
        if (precision <= 0 || Double.isNaN(x) || Double.isInfinite(x)) {
            return Double.toString(x);
        }
        return BigDecimal.valueOf(x).setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }
}
