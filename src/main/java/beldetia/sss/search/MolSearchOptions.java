package beldetia.sss.search;

import beldetia.common.util.IntVector;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.options.TautomerEqualityMode;
import beldetia.sss.search.options.TautomerSubstructureMode;
import beldetia.sss.search.options.annotations.Option;
import beldetia.sss.search.options.annotations.Options;
import beldetia.sss.search.options.converter.HitIndexTypeOptionConverter;
import beldetia.sss.search.options.converter.MarkushHitSupergraphOptionConverter;
import beldetia.sss.search.options.implication.SetDistinctFirstAtomMatchingImplication;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Options specific for molecule search
 *
 */
@PublicApi
public class MolSearchOptions extends SearchOptions implements SearchConstants, Cloneable {

    private static final long serialVersionUID = -6364233804214700841L;
    /**
     * Null means no per-atom chirality override; copyOptions clones the vector so a copied options
     * object never shares it with this one.
     */
    IntVector ignoreChiralityForAtoms = null;
    private boolean hitIncludesRNodes = true;
    @Option(name = "queryAbsoluteStereo")
    private boolean queryAbsoluteStereo = true;
    @Option(name = "targetAbsoluteStereo")
    private boolean targetAbsoluteStereo = true;
    @Options({
            @Option(name = "markushHitSupergraph", converter = MarkushHitSupergraphOptionConverter.class, deprecated = true),
            @Option(name = "hitIndexType", converter = HitIndexTypeOptionConverter.class)})
    private int hitIndexType = 0;
    @Option(name = "markush")
    private boolean markushEnabled = false;
    @Option(name = "distinctFirstAtomMatching", implication = SetDistinctFirstAtomMatchingImplication.class)
    private boolean recursiveSMARTSMode = false;
    @Option(name = "switchOffAllProtectsForTDF", deprecated = true)
    private boolean switchOffAllProtectsForTDF = false;
    /**
     * Defines the tautomer equality logic used in the queries.
     */
    @Beta
    @Option(name = "tautomerEqualityMode")
    private TautomerEqualityMode tautomerEqualityMode = TautomerEqualityMode.GENERIC;
    /**
     * Defines the tautomer substructure logic used in the queries.
     */
    @Beta
    @Option(name = "tautomerSubstructureMode")
    private TautomerSubstructureMode tautomerSubstructureMode = TautomerSubstructureMode.ENUMERATION;

    /**
     * Initializes the search options object for the given search type.
     */
    public MolSearchOptions(int searchType) {
        super(searchType);
    }

    /**
     * true: Returns whether the absolute stereo of the query structure should
     * be taken into account (true).
     *
     * false: the relative stereo is always used.
     */
    public boolean isQueryAbsoluteStereo() {
        return queryAbsoluteStereo;
    }

    /**
     * Defines whether to use the absolute stereo for the query (true) or to use
     * the relative stereo.
     */
    public void setQueryAbsoluteStereo(boolean value) {
        // The dirty flag is raised only on an actual change, so setting the current value again
        // leaves the object clean.
        if (queryAbsoluteStereo != value) {
            queryAbsoluteStereo = value;
            dirty = true;
        }
    }

    /**
     * If it returns false, then the absolute stereo of the target structure will not be taken into account.
     *
     * @return Is absolute stereo is set for the target.
     */
    public boolean isTargetAbsoluteStereo() {
        return targetAbsoluteStereo;
    }

    /**
     * If I sets false then the absolute stereo of the target structure will not be taken into account.
     *
     * @param value the value to set.
     */
    public void setTargetAbsoluteStereo(boolean value) {
        if (targetAbsoluteStereo != value) {
            targetAbsoluteStereo = value;
            dirty = true;
        }
    }

    /**
     * Type of hit index assigned.
     *
     * @return the value based on input(HIT_INDEX_TYPE_INT, HIT_INDEX_TYPE_TITLE, HIT_INDEX_TYPE_NONE).
     */
    public int getHitIndexType() {
        return hitIndexType;
    }

    /**
     * Type of hit index assignment (HIT_INDEX_TYPE_INT, HIT_INDEX_TYPE_TITLE, HIT_INDEX_TYPE_NONE).
     *
     * @param value the value to set.
     */
    public void setHitIndexType(int value) {
        // Only the int is stored; no check limits it to the hit index type constants.
        if (hitIndexType != value) {
            hitIndexType = value;
            setDirty(true);
        }
    }

    /**
     * Get the Markush functionality.
     *
     * @return the Markush functionality.
     */
    public boolean isMarkushEnabled() {
        return markushEnabled;
    }

    /**
     * Turn on/off the Markush functionality. Default value is <code>false</code>.
     *
     * @param value <code>true</code> turn on Markush functionality, <code>false</code> leaves it off.
     */
    public void setMarkushEnabled(boolean value) {
        if (markushEnabled != value) {
            markushEnabled = value;
            setDirty(true);
        }
    }

    /** Enables or disables distinct first atom matching; enabling it also keeps the query order. */
    public void setDistinctFirstAtomMatching(boolean b) {
        // Unlike the other setters, this one never marks the object dirty. Enabling also turns on
        // keep-query-order, but disabling leaves keep-query-order as it is.
        if (recursiveSMARTSMode != b) {
            recursiveSMARTSMode = b;
            if (b) {
                this.setKeepQueryOrder(true);
            }
        }
    }

    public boolean isDistinctFirstAtomMatching() {
        return recursiveSMARTSMode;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setSwitchOffAllProtectsForTDF(boolean value) {
        if (switchOffAllProtectsForTDF != value) {
            switchOffAllProtectsForTDF = value;
            setDirty(true);
        }
    }

    /**
     * @return whether all protections are switched off for TDF.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean isSwitchOffAllProtectsForTDF() {
        return switchOffAllProtectsForTDF;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The shallow copy from super.clone() shares the chirality vector, so clonecopy must run
        // afterwards to give the clone its own vector.
        MolSearchOptions so = (MolSearchOptions) super.clone();
        this.clonecopy(so);
        return so;
    }

    @Override
    public void clonecopy(SearchOptions other) {
        super.clonecopy(other);
        copyOptions(other);
    }

    @Override
    public void clonecopyOptions(SearchOptions other) {
        super.clonecopyOptions(other);
        copyOptions(other);
    }

    /**
     * Does nothing unless the target is a MolSearchOptions. The two tautomer modes and the stereo
     * flags are enums or primitives and are assigned directly; only the IntVector is cloned.
     */
    private void copyOptions(SearchOptions other) {
        if (other instanceof MolSearchOptions mso) {
            mso.hitIncludesRNodes = hitIncludesRNodes;
            mso.queryAbsoluteStereo = queryAbsoluteStereo;
            mso.targetAbsoluteStereo = targetAbsoluteStereo;
            mso.markushEnabled = markushEnabled;
            mso.hitIndexType = hitIndexType;
            mso.recursiveSMARTSMode = recursiveSMARTSMode;
            mso.switchOffAllProtectsForTDF = switchOffAllProtectsForTDF;
            if (ignoreChiralityForAtoms == null) {
                mso.ignoreChiralityForAtoms = null;
            } else {
                mso.ignoreChiralityForAtoms = ignoreChiralityForAtoms.clone();
            }
            mso.tautomerEqualityMode = tautomerEqualityMode;
            mso.tautomerSubstructureMode = tautomerSubstructureMode;
        }
    }

    /**
     * Options are listed relative to a fresh instance built with search type 2. The type entry is
     * added only when it differs, ignoring case, and the baseline is then given the same type, so
     * fillOptionList compares the rest against defaults for this type.
     */
    @Override
    public ArrayList<String> toList() {
        ArrayList<String> ret = new ArrayList<>();
        MolSearchOptions mso = new MolSearchOptions(2);

        String searchType = getOption("t");
        if (!searchType.equalsIgnoreCase(mso.getOption("t"))) {
            ret.add("t:" + searchType);
            mso.setOption("t", searchType);
        }
        fillOptionList(ret, mso);
        return ret;
    }

    /**
     * Gets tautomer equality mode used in molecule queries like SSS and RGROUP.
     *
     * @return the tautomerization mode used while matching.
     */
    @Beta
    public TautomerEqualityMode getTautomerEqualityMode() {
        return tautomerEqualityMode;
    }

    /**
     * Sets the RGROUP tautomerization mode in searchOptions.
     *
     * @param tautomerEqualityMode is used to set tautomerization mode.
     */
    @Beta
    public void setTautomerEqualityMode(TautomerEqualityMode tautomerEqualityMode) {
        // Unlike the other setters, the dirty flag is raised even when the mode does not change.
        Objects.requireNonNull(tautomerEqualityMode, "Tautomerization mode mustn't be null.");
        this.tautomerEqualityMode = tautomerEqualityMode;
        setDirty(true);
    }

    /**
     * Gets tautomer substructure mode used in molecule queries like SSS and RGROUP.
     *
     * @return the tautomer substructure mode used while matching.
     */
    @Beta
    public TautomerSubstructureMode getTautomerSubstructureMode() {
        return tautomerSubstructureMode;
    }

    /**
     * Sets the RGROUP tautomer substructure mode in searchOptions.
     *
     * @param tautomerSubstructureMode is used to set substructure tautomer mode.
     */
    @Beta
    public void setTautomerSubstructureMode(TautomerSubstructureMode tautomerSubstructureMode) {
        // Null is rejected before assignment, so the field is never null.
        Objects.requireNonNull(tautomerSubstructureMode, "Tautomerization mode mustn't be null.");
        this.tautomerSubstructureMode = tautomerSubstructureMode;
        setDirty(true);
    }
}
