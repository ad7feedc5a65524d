/*
 * Lays a target molecule's matched atoms onto 2D template coordinates and then cleans the
 * remaining atoms around them. The constructor builds one aromatized searcher per template, first
 * cleaning any template that is not 2D into 2D. It then turns on both ring classification and
 * shortest-path checking. clean(target) walks each template's hits in order and skips any hit that
 * fails the path check. For other hits it pins the matched atoms, runs a partial clean and undoes
 * everything if that clean fails. When no hit succeeds with ring analysis on, a second pass runs
 * without it.
 */
package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.BondClassifier;
import beldetia.core.util.BondTable;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.util.EmptyArrays;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.beldetia.search.util.ShortestPath;

@Deprecated
public class TemplateBasedClean { 
    /**
     * Bits of a bond's flags that this class treats as wedge information: they are tested on query
     * bonds, cleared on target bonds and copied from query to target.
     */
    private static final int STEREO1_MASK = 48; 
    /**
     * searchers, queries, analysers and sps are parallel arrays sharing the template index.
     */
    private SimpleSearcher[] searchers = null;
    private Molecule[] queries = null;

    /**
     * A null sp disables the path check; a non-null one is rebuilt for each target in
     * clean(Molecule).
     */
    private ShortestPath sp = null;
    private ShortestPath[] sps = null;
    /**
     * Scratch field reused across check calls.
     */
    private int[] path = null;

    private BondClassifier[] analysers = null;
    /**
     * A non-null analyser turns on the ring-aware first pass and is reclassified on the current
     * target in every attempt.
     */
    private BondClassifier analyser = null;

    public TemplateBasedClean(Molecule template) {
        this(new Molecule[] { template });
    }

    public TemplateBasedClean(Molecule[] templates) {
        searchers = new SimpleSearcher[templates.length];
        MolSearchOptions mso = new MolSearchOptions(2);
        mso.setIgnoreTetrahedralStereo(true);

        for (int i = 0; i < templates.length; i++) {
            searchers[i] = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, mso);
            // The caller's array entry is replaced by a cleaned clone, so the original template
            // molecule keeps its coordinates.
            if (templates[i].getDim() != 2) {
                templates[i] = templates[i].clone();
                Cleaner.clean(templates[i], 2);
            }
            searchers[i].setQuery(templates[i]);
        }
        // queries is the caller's array itself, including any clones substituted above.
        queries = templates;
        // Both setters iterate over queries, so they can only run after it is assigned.
        setCleanTargetRings(true);
        setShortestPathCheck(true);
    }

   
    public void setCleanTargetRings(boolean cleanTargetRings) {
        if (cleanTargetRings) {
            // Query rings are classified once here; the single target classifier is filled later
            // for each attempt.
            analyser = new BondClassifier();
            analysers = new BondClassifier[queries.length];
            for (int i = 0; i < queries.length; i++) {
                analysers[i] = new BondClassifier();
                analysers[i].classify(queries[i]);
            }
        } else {
            analyser = null;
            analysers = null;
        }
    }

    public void setShortestPathCheck(boolean shortestPathCheck) {
        if (shortestPathCheck) {
            // The empty molecule only marks the check as enabled until clean(Molecule) supplies
            // the real target.
            sp = new ShortestPath(new Molecule());
            sps = new ShortestPath[queries.length];
            for (int i = 0; i < queries.length; i++) {
                sps[i] = new ShortestPath(queries[i]);
            }
        } else {
            sp = null;
            sps = null;
        }
    }

    public int[] clean(Molecule target) throws SearchException {
        // Rebuilt on every call so distances describe the current target, not a previous one.
        if (sp != null) {
            // force reinitialization
            sp = new ShortestPath(target);
        }

        int[] hit = clean(target, analyser);
        // A second pass is only meaningful when the first one used ring analysis.
        if (hit == null && analyser != null) {
            // retry without the ring analysis
            hit = clean(target, null);
        }
        return hit;
    }

    private int[] clean(Molecule target, BondClassifier tanalyser) throws SearchException {
        // Returns the first hit that passes the check and cleans successfully, as the searcher's
        // query-to-target index array, or null when none does.
        for (int i = 0; i < searchers.length; i++) {
            searchers[i].setTarget(target);
            SearchHit searchHit;
            while ((searchHit = searchers[i].findNextHit()) != null) {
                int[] singleHit = searchHit.getSingleHit();
                if (sp != null && !check(target, sps[i], singleHit)) {
                    continue;
                }
                // In the retry pass both analysers are null, so every mapped atom is pinned.
                BondClassifier qanalyser = tanalyser != null ? analysers[i] : null;
                if (clean(target, queries[i], qanalyser, tanalyser, singleHit)) {
                    return singleHit;
                }
            }
        }
        return null;
    }

    /**
     * All paths between two atoms in the query
     * must be the same in the target for template based diagram generation.
     */
    private boolean check(Molecule target, ShortestPath qsp, int[] hit) {
        // For every pair of mapped query atoms, a target distance shorter than the query distance
        // rejects the hit. Equal distances require every interior atom of the target path to
        // belong to the hit. Example: query atoms 0 and 2 are two bonds apart, and the target path
        // is [a, x, b]; x must appear in hit. A longer target distance is accepted.
        for (int i = 1; i < hit.length; i++) {
            if (hit[i] >= 0) {
                for (int j = 0; j < i; j++) {
                    if (hit[j] >= 0) {
                        int queryDist = qsp.getDistance(i, j).orElse(-1);
                        int targetDist = sp.getDistance(hit[i], hit[j]).orElse(-1);
                        if (targetDist < queryDist) {
                            return false;
                        } else if (targetDist == queryDist) {
                            if (path == null || path.length < targetDist + 1) {
                                path = new int[targetDist + 1];
                            }
                            path = sp.getPath(hit[i], hit[j]).orElse(EmptyArrays.INT);
                            // k stops before 0 and targetDist, so the path endpoints, which are
                            // hit atoms already, are skipped.
                            for (int k = targetDist - 1; k >= 1; k--) {
                                if (!contains(hit, path[k])) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean clean(Molecule target,
                          Molecule query,
                          BondClassifier qanalyser,
                          BondClassifier tanalyser,
                          int[] hit) {
        if (tanalyser != null) {
            // Classified again for each attempt because earlier attempts may have added hydrogens.
            tanalyser.classify(target);
        }

        // Parities are saved before coordinates change so the stereo can be restored after
        // cleaning; locations and bond flags are saved so a failed clean can be undone.
        int[] parities = new int[target.getAtomCount()];
        DPoint3[] locations = new DPoint3[parities.length];
        for (int i = 0; i < parities.length; i++) {
            parities[i] = target.getParity(i);
            locations[i] = target.getAtom(i).getLocation();
        }

        int[] bondFlags = new int[target.getBondCount()];
        // Each bond's original flags are saved before its STEREO2 bits are overwritten from the
        // current geometry, so a failed clean restores them exactly.
        for (int i = target.getBondCount() - 1; i >= 0; i--) {
            MolBond b = target.getBond(i);
            bondFlags[i] = b.getFlags();
            MolAtom a1 = b.getCTAtom1();
            MolAtom a4 = b.getCTAtom4();
            if (a1 != null && a4 != null) {
                int s = target.getStereo2(b, a1, a4, false);
                b.setFlags(s, MolBond.STEREO2_MASK);
            }
        }
        IntVector fixed = new IntVector();

        IntVector hitsCorrectedWithAddedH = new IntVector();
        boolean expHAdded = false;
        for (int i = 0; i < hit.length; i++) {
            int hitIdx = hit[i];
            if (hitIdx >= 0) {
                // With ring analysis, a target ring atom is pinned only when its query atom is
                // also in a ring; target atoms outside rings are always pinned.
                if (tanalyser == null || qanalyser.isRingAtom(i) || !tanalyser.isRingAtom(hitIdx)) {
                    MolAtom qatom = query.getAtom(i);
                    target.getAtom(hitIdx).setXY(qatom.getX(), qatom.getY());

                    fixed.add(hitIdx);
                }
            } else {
                /*
				 * Hydrogen mismatch, adding explicit hydrogen to the molecule and
				 * fix (clean) it.
				 */
                MolAtom qatom = query.getAtom(i);
                // A negative entry is treated as an unmatched query hydrogen, read through its
                // first bond and neighbour; if that neighbour is mapped and carries implicit
                // hydrogens, an explicit H is added at the query position.
                MolBond qbond = qatom.getBond(0);
                int n = query.indexOf(qatom.getLigand(0));
                int targetIdx = -1;

                if (n >= 0) {
                    targetIdx = hit[n];
                }

                if (targetIdx >= 0) {
                    MolAtom tatom = target.getAtom(targetIdx);
                    if (tatom.getImplicitHcount() > 0) {
                        expHAdded = true;

                        MolAtom H = new MolAtom(1, qatom.getX(), qatom.getY(), 0);
                        target.add(H);

                        MolBond b = null;
                        if (qbond.getAtom1() == qatom) {
                            // The new bond keeps the query bond's atom order and flags, so a wedge
                            // starting at the hydrogen still starts there.
                            b = new MolBond(H, tatom, qbond.getFlags());
                        } else {
                            b = new MolBond(tatom, H, qbond.getFlags());
                        }

                        target.add(b);

                        hitIdx = target.indexOf(H);
                        fixed.add(hitIdx);
                    }
                }
            }
            // Unchanged negative entries are kept so positions stay aligned with query atom
            // indexes.
            hitsCorrectedWithAddedH.add(hitIdx);
        }

        // The local hit now includes added hydrogens; the extended parity array leaves them at 0.
        if (expHAdded) {
            hit = hitsCorrectedWithAddedH.toArray();
            int[] tmp = new int[target.getAtomCount()];
            System.arraycopy(parities, 0, tmp, 0, parities.length);
            parities = tmp;
        }

        boolean queryHasWedge = false;
        for (int i = 0; i < query.getBondCount() && !queryHasWedge; i++) {
            MolBond b = query.getBond(i);
            queryHasWedge = (b.getFlags() & STEREO1_MASK) != 0;
        }

        if (queryHasWedge) {
            // Existing target wedges are cleared so that only wedges copied from the query remain
            // after cleaning.
            for (int targetBondIndex = 0; targetBondIndex < target.getBondCount(); targetBondIndex++) {
                MolBond targetBond = target.getBond(targetBondIndex);
                targetBond.setFlags(0, STEREO1_MASK);
            }
        }

        // Only the atoms in fixed keep their coordinates during this clean.
        boolean success = Cleaner.partialClean(target, 2, fixed.toArray(), "p");

        if (!success) {
            // The added hydrogens, locations and wedges are undone, so a later hit or the retry
            // pass starts from the given molecule.
            for (int i = target.getAtomCount() - 1; i >= locations.length; i--) {
                // Atoms at indexes at or above the saved count are the hydrogens added in this
                // attempt.
                target.removeAtom(i, MoleculeGraph.RMCLEANUP_EDGES);
            }
            for (int i = 0; i < locations.length; i++) {
                target.getAtom(i).setLocation(locations[i]);
            }
            for (int i = 0; i < bondFlags.length; i++) {
                target.getBond(i).setFlags(bondFlags[i]);
            }
            return false;
        }

        // Each mapped query wedge is copied to the matching target bond, which is swapped first so
        // that its first atom corresponds to the query bond's first atom, keeping the wedge's
        // direction.
        if (queryHasWedge && query.getDim() == 2) {
            BondTable targetBtab = null;
            int bc = query.getBondCount();
            for (int queryBondIndex = 0; queryBondIndex < bc; queryBondIndex++) {
                MolBond queryBond = query.getBond(queryBondIndex);
                if ((queryBond.getFlags() & STEREO1_MASK) != 0) {
                    MolAtom a1 = queryBond.getAtom1();
                    MolAtom a2 = queryBond.getAtom2();
                    int atom1Index = query.indexOf(a1);
                    int atom2Index = query.indexOf(a2);
                    int ti1 = hit[atom1Index];
                    int ti2 = hit[atom2Index];
                    if (ti1 >= 0 && ti2 >= 0) {//mapped wedge bonds
                        if (targetBtab == null) {
                            targetBtab = target.getBondTable();
                        }
                        MolBond tb = target.getBond(targetBtab.getBondIndex(ti1, ti2));
                        if (target.indexOf(tb.getAtom1()) != ti1) {
                            tb.swap();
                        }
                        tb.setFlags(queryBond.getFlags() & STEREO1_MASK, STEREO1_MASK);
                    }
                }
            }
        }

        // Parities recorded before the coordinates moved are reapplied; a partial application only
        // prints a warning and still counts as success.
        if (!target.setParity(parities)) {
            System.err.println("Warning: Partial parity information is applied.");
        }

        return success;
    }

    /**
     * Linear scan, used by check to test path atoms against the hit.
     */
    private static boolean contains(int[] array, int element) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == element) {
                return true;
            }
        }
        return false;
    }
}
