package beldetia.struc;

import beldetia.struc.graphics.MChemicalStruct;

import com.beldetia.common.annotations.PublicApi;

/**
 * Document helpers.
 */
@PublicApi
public final class MDocumentUtil {

    private MDocumentUtil() {
    }

    /**
     * Returns the document the atom's molecule (or one of its parents) belongs to, or null.
     *
     * @param atom the atom
     * @return the document or null
     */
    public static MDocument getDocumentOfAtom(MolAtom atom) {
        MoleculeGraph g = atom == null ? null : atom.getParent();
        while (g != null) {
            MDocument doc = g.getDocument();
            if (doc != null) {
                return doc;
            }
            g = g.getParent();
        }
        return null;
    }

    /**
     * Returns the structure object of the document that holds the given graph, or null.
     *
     * @param doc the document
     * @param g the molecule graph
     * @return the structure object or null
     */
    public static MChemicalStruct getMChemicalStruct(MDocument doc, MoleculeGraph g) {
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MChemicalStruct && ((MChemicalStruct) o).getMoleculeGraph() == g) {
                return (MChemicalStruct) o;
            }
        }
        return null;
    }

    /**
     * Adds the atom and bond sets of a source document to a target document. Sets the target
     * already defines are kept; either document may be null.
     *
     * @param target the document receiving the sets
     * @param source the document the sets come from
     */
    public static void fuseSets(MDocument target, MDocument source) {
        if (target == null || source == null || target == source) {
            return;
        }
        for (int i = 0; i < source.getAtomSetSize(); i++) {
            int mode = source.getAtomSetColorMode(i);
            if (mode != 0 && target.getAtomSetColorMode(i) == 0) {
                if (mode == 1) {
                    target.setAtomSetRGB(i, source.getAtomSetRGB(i));
                }
                target.setAtomSetColorMode(i, mode);
                target.setAtomSetFont(i, source.getAtomSetFont(i));
            }
        }
        for (int i = 0; i < source.getBondSetSize(); i++) {
            int mode = source.getBondSetColorMode(i);
            if (mode != 0 && target.getBondSetColorMode(i) == 0) {
                if (mode == 1) {
                    target.setBondSetRGB(i, source.getBondSetRGB(i));
                }
                target.setBondSetColorMode(i, mode);
                target.setBondSetThickness(i, source.getBondSetThickness(i));
            }
        }
    }
}
