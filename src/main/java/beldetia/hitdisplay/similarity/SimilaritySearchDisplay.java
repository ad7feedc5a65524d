package beldetia.hitdisplay.similarity;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.alignment.MolAligner;
import beldetia.sss.screen.ScreenMol;
import beldetia.sss.screen.Similarity;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.Standardizer;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayUtil;

import java.awt.Color;

/**
 * <p>
 * The goal is to draw an image with the best mapping applicable for the
 * two molecules. If the two molecules are fully similar, a substructure
 * search is run first (the target in the query, then the query in the
 * target). If there is a hit, then this hit is chosen as the answer.
 * Otherwise an MCS search is used.
 * </p><p>
 * The query and the target have to be in the same dimension and the
 * dimensions will be set into the highest used dimensionality.
 * </p><p>
 * The dissimilarity is computed in the following way:
 * <ul>
 *   <li>compute the fingerprints</li>
 *   <li>compute the Tanimoto coefficient</li>
 *   <li>dissimilarity = 1 - Tanimoto coefficient</li>
 * </ul>
 * </p>
 */
public final class SimilaritySearchDisplay {
    /** scale ratio of the query drawn beside the target */
    private static final double RATIO = 0.5;

    /**
     * The fingerprint length is given in bits; calculateFingerprint passes it in bytes, so 512 >>
     * 3 gives 64 bytes.
     */
    private static final int CHEMICAL_FINGERPRINT_LENGTH = 512;
    private static final int CHEMICAL_FINGERPRINT_BOND_COUNT = 6;
    private static final int CHEMICAL_FINGERPRINT_BIT_COUNT = 2;

    /** bond set value */
    static final int QUERY_HIT_BOND = 4;
    /** bond set value */
    static final int QUERY_NON_HIT_BOND = 3;

    /** atom set value */
    static final int QUERY_HIT_ATOM = 4;
    /** atom set value */
    static final int QUERY_NON_HIT_ATOM = 3;

    /**
     * This is set on every public call before the dissimilarity is computed, because
     * getDissimilarityValue reads this field rather than taking a parameter.
     */
    private Standardizer standardizer;
    /**
     * This is assigned in getTargetWithQuery before displayValue runs, because displayValue writes
     * into this document.
     */
    private MolDocOperator tdoc;

    /**
     * <p>
     * Moves every bond of set 0 into set 1 unless both of its atoms
     * are in atom set 1.
     * </p>
     *
     * @param qcol query the marked molecule
     */
    private void colorBonds(Molecule qcol) {
        MolBond[] bonds = qcol.getBondArray();
        int bondCount = bonds.length;
        for (MolBond bond : bonds) {
            // Only bonds in set 0 are inspected; a bond stays in set 0 only when both of its atoms
            // are in atom set 1.
            if (bond.getSetSeq() == 0) {
                MolAtom atom1 = bond.getAtom1();
                MolAtom atom2 = bond.getAtom2();
                if (atom1.getSetSeq() != 1 || atom2.getSetSeq() != 1) {
                    bond.setSetSeq(1);
                }
            }
        }
    }


    /**
     * <p>
     * Computes the Tanimoto index, which is the number of common bits divided
     * by the sum of all the bits (that is, intersection / union of the sets
     * of bits).
     * From the Tanimoto value the dissimilarity value is derived:
     * dissimilarity = 1 - Tanimoto value
     * </p>
     *
     * @return the dissimilarity between the molecules
     */
    private float getDissimilarityValue(Molecule q, Molecule t) {
        // The molecules are cloned so that standardizing does not change the caller's molecules.
        Molecule query = q.clone();
        Molecule target = t.clone();

        if (standardizer != null) {
            standardizer.standardize(query);
            standardizer.standardize(target);
        }

        byte[] fpQuery = calculateFingerprint(query);
        byte[] fpTarget = calculateFingerprint(target);

        // For example, a Tanimoto value of 0.8 gives a dissimilarity of about 0.2; identical
        // fingerprints give 0.
        return (float) (1. - Similarity.getTanimoto(fpQuery, fpTarget));
    }

    private static byte[] calculateFingerprint(final Molecule mol) {
        // The length argument is in bytes, so the 512 bits become 64 bytes.
        byte[] fp = ScreenMol.fingerprint(mol, CHEMICAL_FINGERPRINT_LENGTH >> 3, CHEMICAL_FINGERPRINT_BOND_COUNT,
                CHEMICAL_FINGERPRINT_BIT_COUNT, true);
        return fp;
    }

    /**
     * It cleans the molecule if its bounding box has 0 volume/area.
     * Throws an exception if the molecule has no atoms.
     */
    private void cleanIfNeeded(Molecule m, int dim) {

        // An empty molecule is rejected here, before any bounding box, cleaning or
        // standardization.
        if (m.getAtomCount() < 1) {
            throw new IllegalArgumentException("The molecule should contain at least one atom");
        }

        BoundingBox box = new BoundingBox(m);
        // A box that is flat in 2D is always cleaned; a box that is flat only in 3D is cleaned
        // only when the drawing dimension is 3.
        if ((dim == 3 && box.isDegenerateIn3D()) || (box.isDegenerateIn2D())) {
            Cleaner.clean(m, dim, "");
            box = new BoundingBox(m);
        }
    }

    /**
     * Attaches the similarity or dissimilarity score as text to the target
     * document, depending on the options.
     */
    private void displayValue(HitColoringAndAlignmentOptions options, float dissim) {
        // Value 1 shows no score, 3 shows the similarity and 2 shows the dissimilarity; any other
        // value throws. For example, dissim 0.25 is shown as similarity 0.75.
        if (options.getSimilarityScoreDisplay() == 1) {
            return;
        }

        float value = Float.NaN;
        String type = "SIMILARITY";
        if (options.getSimilarityScoreDisplay() == 3) {
            value = 1 - dissim;
        } else if (options.getSimilarityScoreDisplay() == 2) {
            value = dissim;
            type = "DISSIMILARITY";
        } else {
            throw new IllegalArgumentException("Type should be either similarity or dissimilarity");
        }

        tdoc.attachValueAsText(options.isQueryDisplay(), options.isDisplayLabelsAndBoxes(), value, type);
    }

    /**
     * Change the bond numbering to QUERY_HIT_BOND and
     * QUERY_NON_HIT_BOND.
     */
    private void renumberBondSets(Molecule m) {
        // Bond set 0 becomes QUERY_HIT_BOND (4) and set 1 becomes QUERY_NON_HIT_BOND (3). Any
        // other value throws, leaving the earlier bonds already renumbered.
        for (int i = 0; i < m.getBondCount(); ++i) {
            MolBond b = m.getBond(i);
            int seq = b.getSetSeq();
            int newSeq = -1;

            if (seq == 0) {
                newSeq = QUERY_HIT_BOND;
            } else if (seq == 1) {
                newSeq = QUERY_NON_HIT_BOND;
            } else {
                throw new RuntimeException("Unexpected bond set value!");
            }
            b.setSetSeq(newSeq);
        }
    }

    /**
     * Change the atom numbering to QUERY_HIT_ATOM and
     * QUERY_NON_HIT_ATOM.
     */
    private void renumberAtomSets(Molecule m) {
        // For atoms, set 1 is the hit set, which is the opposite of bonds: 1 becomes 4 and 0
        // becomes 3.
        for (int i = 0; i < m.getAtomCount(); ++i) {
            MolAtom a = m.getAtom(i);
            int seq = a.getSetSeq();
            int newSeq = -1;

            if (seq == 1) {
                newSeq = QUERY_HIT_ATOM;
            } else if (seq == 0) {
                newSeq = QUERY_NON_HIT_ATOM;
            } else {
                throw new RuntimeException("Unexpected atom set value!");
            }
            a.setSetSeq(newSeq);
        }
    }


    /**
     * This is the default method to draw an image from the two
     * molecules. It will compute the dissimilarity first.
     *
     * <p>
     * Note the <code>standardizer</code>: if it is <code>null</code>, no
     * standardization is done (i.e. the molecules are fed as is into the procedure).
     * </p>
     *
     * @param opts the options
     * @throws SearchException if the search fails
     * @return the target molecule with the hit display
     */
    public Molecule getTargetWithQuery(Molecule q, Molecule t, HitColoringAndAlignmentOptions opts, Standardizer standardizerToUse) throws SearchException {
        // The field must be set before getDissimilarityValue, which reads it.
        standardizer = standardizerToUse;
        float dissim = getDissimilarityValue(q, t);

        return getTargetWithQuery(q, t, opts, standardizerToUse, dissim);
    }


    /**
     * <p>
     * This is the default method to draw an image from the two
     * molecules.
     * </p><p>
     * The molecules are cloned, the originals are not changed.
     * Both molecules have to contain atoms!
     * </p>
     *
     * <p>
     * Note the <code>standardizer</code>: if it is <code>null</code>, no
     * standardization is done (i.e. the molecules are fed as is into the procedure).
     * </p>
     *
     * @param opts the options
     * @param dissim dissimilarity value
     * @throws SearchException if the search fails
     * @return the target molecule with the hit display
     */
    public Molecule getTargetWithQuery(Molecule q, Molecule t, HitColoringAndAlignmentOptions opts, Standardizer standardizerToUse, float dissim) throws SearchException {
        // The options are cloned so that the black-colour override below never changes the
        // caller's options.
        final HitColoringAndAlignmentOptions localOpts = (HitColoringAndAlignmentOptions) opts.clone();
        
        // With coloring off, every colour is set to black and coloring is turned on, so hit sets
        // are still assigned and the renumbering below finds only the values 0 and 1.
        if (!localOpts.isColoringEnabled()) {
            localOpts.setHitColor(Color.BLACK);
            localOpts.setHitHomologyColor(Color.BLACK);
            localOpts.setNonHitColor(Color.BLACK);
            localOpts.setNonHitColor3D(Color.BLACK);
            localOpts.setColoringEnabled(true);
        }
        standardizer = standardizerToUse;

        Molecule qcol = q.cloneMoleculeWithDocument();
        Molecule tcol = t.cloneMoleculeWithDocument();

        // determine the dimensionality
        int dim = 2;
        // If either molecule is 3D, both are treated as 3D.
        if (qcol.getDim() == 3 || tcol.getDim() == 3) {
            dim = 3;
        }

        cleanIfNeeded(qcol, dim);
        cleanIfNeeded(tcol, dim);

        SimilarityStandardizer standardQ = new SimilarityStandardizer(qcol, standardizer);
        SimilarityStandardizer standardT = new SimilarityStandardizer(tcol, standardizer);

        Match match = null;
        SimilarityMatchCalculator mapper = null;
        boolean isQueryAndTargetSwitchedInMatch = false;
        // Either a zero given dissimilarity or a zero dissimilarity of the standardized forms (in
        // swapped order) triggers the substructure attempts.
        if (dissim == 0 || getDissimilarityValue(standardT.getStandardMol(), standardQ.getStandardMol()) == 0) {
            // in case we have a 100% similarity
            // we try a ss-search with switched target and query
            // if we have a hit then we make a Match object, so colouring will
            // be executed
            mapper = new SSSMatchCalculator(standardT, standardQ);
            match = mapper.run();
            if (match != null) {
                isQueryAndTargetSwitchedInMatch = true;
            } else {
                mapper = new SSSMatchCalculator(standardQ, standardT);
                match = mapper.run();
            }
        }
        // MCS is used when the molecules are not fully similar or neither substructure search
        // found a hit.
        if (match == null) {
            mapper = new McsMatchCalculator(standardQ, standardT);
            match = mapper.run();
        }

        if (localOpts.getAlignmentMode() == HitColoringAndAlignmentOptions.ALIGNMENT_ROTATE) {
            final MolAligner molAligner = new MolAligner();
            molAligner.setPatternMolecule(qcol);
            molAligner.setTargetMolecule(tcol);
            int[] map = match.getQueryToTargetMap();
            if (isQueryAndTargetSwitchedInMatch) {
                // The switched match maps target atoms to query atoms, so it is inverted.
                int[] inverse = new int[qcol.getAtomCount()];
                java.util.Arrays.fill(inverse, -1);
                for (int i = 0; i < map.length; i++) {
                    if (map[i] >= 0) {
                        inverse[map[i]] = i;
                    }
                }
                map = inverse;
            }
            molAligner.align(map);
        }

        if (localOpts.isColoringEnabled()) {
            Molecule coloredQuerySide = HitDisplayUtil.colorHit(match.getSubstructureQuery(), match.getQuery(), match.getMatchingToQueryMap(), localOpts);
            Molecule coloredTargetSide = HitDisplayUtil.colorHit(match.getSubstructureTarget(), match.getTarget(), match.getMatchingToTargetMap(), localOpts);

            // When the match was built with switched roles, the coloured sides are swapped back so
            // that qcol is always the query.
            qcol = (isQueryAndTargetSwitchedInMatch == false) ? coloredQuerySide : coloredTargetSide;
            tcol = (isQueryAndTargetSwitchedInMatch == false) ? coloredTargetSide : coloredQuerySide;

            colorBonds(qcol);
            colorBonds(tcol);
        }
        // This must be assigned before displayValue, which writes to tdoc.
        tdoc = new MolDocOperator(tcol);

        if (localOpts.isDisplayLabelsAndBoxes()) {
            tdoc.drawLabelAndBox("Target");
        }

        displayValue(localOpts, dissim);

        if (localOpts.isQueryDisplay()) {
            // The query is scaled to half size, the same ratio as RATIO used for the fonts below.
            final CTransform3D transform = new CTransform3D();
            transform.setScale(0.5);
            qcol.transform(transform);

            MolDocOperator qdoc = new MolDocOperator(qcol);

            if (localOpts.isDisplayLabelsAndBoxes()) {
                qdoc.drawLabelAndBox("Query");
            }

            MolDocOperator.alignMolecule(qdoc, tdoc);

            // Renumbering runs after colorBonds and before fusing, so that the query's atoms and
            // bonds carry the values 3 and 4 inside the fused molecule, apart from the target's 0
            // and 1.
            renumberAtomSets(qcol);
            renumberBondSets(qcol);
            fuseMolecules(tcol, qcol);

            tdoc.setColors(localOpts.getHitColor().getRGB(), localOpts.getNonHitColor().getRGB());
            tdoc.resizeSmallQueryFonts(RATIO);
        }

        return tcol;
    }

    /**
     * Copies the document objects of the query (except the first one) into
     * the target document and fuses the query into the target molecule.
     */
    private void fuseMolecules(Molecule tcol, Molecule qcol) {
        MDocument tdoc = tcol.getDocument();
        MDocument qdoc = qcol.getDocument();

        // object zero of the query document is not copied
        for (int docIndex = qdoc.getObjectCount() - 1; docIndex > 0; --docIndex) {
            tdoc.addObject(qdoc.getObject(docIndex));
        }
        // The document objects are copied before the query molecule is fused into the target.
        tcol.fuse(qcol);
    }
}
