/*
 * Prepares one R-group member for substructure search and stores its hits. The constructor clones
 * the member, finds the atom bonded to each attachment point, rewrites every attachment atom with
 * its matching RgAttachmentConverter, and records both atom sets by index. Each hit added later is
 * kept as given and also in a base form without the attachment-atom rows, and the two lists stay
 * aligned by position.
 */
package beldetia.sss.search.rg;

import beldetia.common.util.ArrayTools;
import beldetia.marvin.util.MolImportUtil;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.UnsupportedQueryException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class RgMember {
    private Molecule searchMol = null;
    private int[] attachmentInnerIndexes = null;
    private int[] attachmentOuterIndexes = null;
    private final List<SearchHit> baseSearchHits = new ArrayList<>();
    private final List<SearchHit> extendedSearchHits = new ArrayList<>();
    private List<Hashtable<String, Boolean>> stereoList = null;

    /**
     * Creates an <code>RgMember</code> object with the given member molecule
     *
     * @param memberMol the member molecule, cloned for searching
     * @param attachmentConverters converters for the attachment point atoms
     * @throws SearchException if an attachment point atom does not have exactly one connection
     */
    RgMember(Molecule memberMol, RgAttachmentConverter[] attachmentConverters) throws SearchException {
        this.searchMol = memberMol.clone();

        MolAtom[] attachmentAtoms = MolImportUtil.getAttachments(searchMol);
        // Converter i is applied to attachment atom i, so both arrays must have the same length.
        if (attachmentAtoms.length != attachmentConverters.length) {
            throw new UnsupportedQueryException(
                "Number of attachment points are not consistent for R-group");
        }

        MolAtom[] innerAtoms = getInnerAtoms(attachmentAtoms);

        replaceAttachmentAtoms(attachmentAtoms, innerAtoms, attachmentConverters);

        attachmentInnerIndexes = getAtomIndexes(searchMol, innerAtoms);
        attachmentOuterIndexes = getAtomIndexes(searchMol, attachmentAtoms);
    }

    /**
     * Each attachment atom must have exactly one bond; its single ligand becomes the inner atom at
     * the same position.
     */
    private static MolAtom[] getInnerAtoms(MolAtom[] attachmentAtoms) throws SearchException {
        MolAtom[] innerAtoms = new MolAtom[attachmentAtoms.length];
        for (int i = 0; i < attachmentAtoms.length; i++) {
            if (attachmentAtoms[i].getBondCount() != 1) {
                throw new SearchException("Attachment point atom must have exactly one connection.");
            }
            innerAtoms[i] = attachmentAtoms[i].getLigand(0);
        }
        return innerAtoms;
    }

    private void replaceAttachmentAtoms(MolAtom[] attachmentAtoms, MolAtom[] innerAtoms,
                                        RgAttachmentConverter[] attachmentConverters) {
        for (int i = 0; i < attachmentAtoms.length; i++) {
            MolAtom attAtom = attachmentAtoms[i];
            MolAtom replacementAtom = attachmentConverters[i].createReplacementAtom();
            // The atom object is changed in place, so the references in attachmentAtoms still
            // point into searchMol and the index lookups in the constructor find them; its one
            // bond is set to accept any bond type.
            attAtom.set(replacementAtom);
            attAtom.getBond(0).setType(MolBond.ANY);
        }
    }

    private static int[] getAtomIndexes(Molecule mol, MolAtom[] atoms) {
        int[] result = new int[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            result[i] = mol.indexOf(atoms[i]);
        }
        return result;
    }

    Molecule getSearchMolecule() {
        return searchMol;
    }

    public int[] getAttachmentInnerAtomIndexes() {
        return attachmentInnerIndexes;
    }

    public int[] getAttachmentOuterAtomIndexes() {
        return attachmentOuterIndexes;
    }

    void clearSearchHits() {
        baseSearchHits.clear();
        extendedSearchHits.clear();
    }

    /**
     * Both lists gain one entry per call, so entry k of the base list belongs to entry k of the
     * extended list; clearSearchHits empties both together.
     */
    void addSearchHit(SearchHit extendedHit) {
        baseSearchHits.add(computeBaseSearchHit(extendedHit));
        extendedSearchHits.add(extendedHit);
    }

    private SearchHit computeBaseSearchHit(SearchHit extendedHit) {
        int[][] extGroupHit = extendedHit.getGroupHit();
        // Extended-hit rows are copied in order, skipping the row at each outer attachment index;
        // for example, with 5 atoms and outer indexes {3,4}, rows 0 to 2 form a base hit of length
        // 3.
        int baseHitLength = searchMol.getAtomCount() - attachmentOuterIndexes.length;
        int[][] baseGroupHit = new int[baseHitLength][];
        int baseIdx = 0;
        for (int idx = 0; idx < extGroupHit.length; idx++) {
            if (!ArrayTools.contains(attachmentOuterIndexes, idx)) {
                baseGroupHit[baseIdx] = extGroupHit[idx];
                baseIdx++;
            }
        }
        return new SearchHit(baseGroupHit);
    }

    List<SearchHit> getBaseSearchHits() {
        return baseSearchHits;
    }

    List<SearchHit> getExtendedSearchHits() {
        return extendedSearchHits;
    }

    /**
     * Returns one row per base hit, in the order the hits were added, each taken from
     * SearchHit.getSingleHit.
     */
    int[][] getSingleBaseHits() {
        int[][] hitList = new int[baseSearchHits.size()][];
        for (int hitInd = 0; hitInd < hitList.length; hitInd++) {
            hitList[hitInd] = baseSearchHits.get(hitInd).getSingleHit();
        }
        return hitList;
    }

    void setStereoList(List<Hashtable<String, Boolean>> stereoList) {
        this.stereoList = stereoList;
    }

    public List<Hashtable<String, Boolean>> getStereoList() {
        return stereoList;
    }
}
