package beldetia.util;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.hitdisplay.AbstractHitDisplayTool;
import beldetia.hitdisplay.HitDisplayFactory;
import beldetia.license.Licensable;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * This class alters {@link HitColoringAndAlignmentOptions search hit displaying options} 
 * to {@link beldetia.struc.Molecule} objects.
 * <p>
 * Options are defined by a {@link HitColoringAndAlignmentOptions} object.
 * </p>
 */
@PublicApi
public class HitDisplayTool implements SearchConstants, Licensable {

    /**
     * Atoms and bonds number their sets differently: hit atoms are set 1, while hit bonds are set
     * 0.
     */
    public static final int HIT_ATOM_SET = 1;
    public static final int NON_HIT_ATOM_SET = 0;

    public static final int HIT_BOND_SET = 0;
    public static final int NON_HIT_BOND_SET = 1;

    private final HitColoringAndAlignmentOptions options;
    private final SearchSettings searchSettings;

    private final Standardizer standardizer;
    private final Molecule query;

    /**
     * A change of target must clear hitDisplayDelegate, as setMoleculeSupergraphTarget does, or
     * hits keep coming from the previous target.
     */
    private Molecule target;
    private Supergraph markushSupergraph;

    private int maxHitCount;

    private AbstractHitDisplayTool hitDisplayDelegate = null;

    /**
     * The options determine the displaying options of the molecules.
     *
     * @param options HitColoringAndAlignmentOptions setting the options to
     * align the markushSupergraph or create coloring
     * @param molSearchOptions MolSearchOptions which are needed to run the search
     * @param query Molecule for query
     * @param standardizer If we use Markush and Aromaticity (used for H expansion), a
     * standardizer is recommended. If there is no standardizer, default standardizer
     * will be used.
     */
    public HitDisplayTool(HitColoringAndAlignmentOptions options,
            MolSearchOptions molSearchOptions, Molecule query, Standardizer standardizer) {
        this(options, new SearchSettings(molSearchOptions), query, standardizer);
    }

    /**
     * The options determine the displaying options of the molecules.
     *
     * @param options HitColoringAndAlignmentOptions setting the options to
     * align the markushSupergraph or create coloring
     * @param molSearchOptions The MolSearchOptions setting the searching parameters, such as
     * exact match at query atoms/bonds, matching maximal return value,
     * chirality etc.
     * @param query the query which is searched
     */
    public HitDisplayTool(HitColoringAndAlignmentOptions options,
            MolSearchOptions molSearchOptions, Molecule query) {
        this(options, molSearchOptions, query, null);
    }

    @Beta
    public HitDisplayTool(HitColoringAndAlignmentOptions hco, SearchSettings settings,
            Molecule query, Standardizer standardizer) {
        this.options = hco;
        this.searchSettings = settings;
        // A null standardizer is replaced by one built from the "aromatize" configuration.
        this.standardizer = (standardizer == null) ? new Standardizer("aromatize") : standardizer;
        this.query = query;
    }

    /**
     * Returns a hit displayed by the options given by
     * HitColoringAndAlignmentOptions. Might be a copy of the original hit with
     * changes (number of atoms, coloring).
     *
     * @param target
     * @return the hit, or null if not found
     * @throws SearchException
     */
    public Molecule getHit(Molecule target) throws SearchException {
        setTarget(target);

        // The delegate is created with no limit (-1), and only the first hit is fetched.
        this.maxHitCount = -1;
        return getNextHit();
    }

    /**
     * Returns hit structures displayed by the options given by
     * HitColoringAndAlignmentOptions. The molecule with the markushSupergraph can be given
     * that is matched to the query and can provide its inner representation
     * directly. In this case, the hit structures will be targetMol
     * representations.
     *
     * @param targetMol mol usually, and is used for hit structure input. If the
     * markushSupergraph is null, it is used for searching as well. If the markushSupergraph is not
     * null, no need to specify target molecule.
     * @param markush the user's Markush representation, {@link Supergraph} is
     * the internal representation of it.
     * @param maxHitCount -1: no limit, otherwise the number of maximal hits
     * @return search hits
     * @throws SearchException
     */
    public Molecule[] getHits(Molecule targetMol, Molecule markush, int maxHitCount)
            throws SearchException {
        setMoleculeAndMarkushTarget(targetMol, markush);
        return getHits(maxHitCount);
    }

    /**
     * Sets the A molecule as the target
     * @param tgt A molecule as a search target.
     */
    public void setTarget(Molecule tgt) {
        setMoleculeSupergraphTarget(tgt, null);
    }

    /**
     * Sets the A molecule as the target
     * @param mol A molecule as a search target.
     * @param markush The Markush representation of the molecule which
     * represents the whole Markush structure {@link Supergraph}.
     * @throws SearchException
     */
    @Beta
    public void setMoleculeAndMarkushTarget(Molecule mol, Molecule markush) throws SearchException {
        // A markush that is not a Supergraph is ignored and treated as null.
        Supergraph mSpg = (markush instanceof Supergraph) ? (Supergraph)markush : null;
        setMoleculeSupergraphTarget(mol, mSpg);
    }

    private void setMoleculeSupergraphTarget(Molecule mol, Supergraph mSpg) {
        // Dropping the delegate makes the next getNextHit start a new search on the new target.
        this.hitDisplayDelegate = null;
        this.target = mol;
        this.markushSupergraph = mSpg;
    }

    /**
     * Returns hit structures displayed by the options given by
     * HitColoringAndAlignmentOptions.
     *
     * @param maxHitCount
     * @return hits, possibly an empty array
     * @throws SearchException
     */
    public Molecule[] getHits(int maxHitCount) throws SearchException {
        // The factory reads this field only when it creates the delegate. If a delegate already
        // exists for this target, the new limit does not reach it.
        this.maxHitCount = maxHitCount;

        Molecule hit = null;
        ArrayList<Molecule> displayStructures = new ArrayList<Molecule>();
        // The do-while always fetches at least once, even for a zero or negative limit. The bound
        // is the parameter, not the field that getNextHit rewrites. With a limit of 3 and 5
        // available hits, 3 are returned.
        do {
            hit = getNextHit();
            if (hit != null) {
                displayStructures.add(hit);
            }
        } while ((maxHitCount < 0 || displayStructures.size() < maxHitCount) && hit != null);
        
        return displayStructures.toArray(new Molecule[] {});
    }

    /**
     * Returns the next hit structure displayed by the options given by
     * HitColoringAndAlignmentOptions.
     *
     * @return next hit or null
     * @throws SearchException
     */
    public Molecule getNextHit() throws SearchException {
        if (hitDisplayDelegate == null) {
            // The delegate is created lazily from the current target, supergraph and maxHitCount,
            // then reused until the target changes.
            hitDisplayDelegate = HitDisplayFactory.createFor(searchSettings, options,
                                    standardizer, query, target, null, markushSupergraph, maxHitCount);
        }
        assert hitDisplayDelegate != null : "hitdisplayer should always be created";
        // The field is overwritten with the delegate's own value after every call.
        this.maxHitCount = hitDisplayDelegate.getADeprecatedMaxHitCountValue();
        return hitDisplayDelegate.getNextHit();
    }

    public ArrayList<int[]> getHitIndexes() {
        // Valid only after at least one hit has been requested since the last target change.
        if (hitDisplayDelegate != null) {
            return hitDisplayDelegate.getHitIndexes();
        } else {
            throw new IllegalStateException("Hit should be retrieved before calling getHitIndexes!");
        }
    }

    @Override
    public boolean isLicensed() {
        // Always reports licensed. setLicenseEnvironment below ignores its argument.
        return true;
    }

    @Override
    public void setLicenseEnvironment(String string) {
    }

}
