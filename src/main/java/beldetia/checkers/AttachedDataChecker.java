package beldetia.checkers;

import beldetia.checkers.result.DataSgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.DataExclusionList;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Detects attached data Sgroups
 */
@CheckerInfo(
        name = "Attached Data Checker",
        localMenuName = "Attached Data",
        description = "Detects attached data",
        noErrorMessage = "No attached data found",
        oneErrorMessage = "attached data found",
        moreErrorMessage = "attached data found",
        actionStringToken = "attacheddata",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AttachedDataCheckerEditor",
        helpText = "Checker detects attached data"
)
@PublicApi
public class AttachedDataChecker extends AbstractStructureChecker {

    /**
     * Name of property which denotes the fields which should be excluded from checking
     */
    public static final String PROPERTY_KEY_EXCLUDED = "excluded";

    /**
     * If true, the excluded field will be interpreted as a regexp, othervise pure text
     */
    public static final String PROPERTY_KEY_IS_EXCLUSION_REGEXP = "isExclusionRegexp";

    /**
     * This property denotes the propertylist where dataSgroup field names should be excluded from
     */
    public static final String PROPERTY_KEY_SEARCH_EXCLUDED = "searchExcluded";

    /**
     * If this property is true, then the exclude list (PROPERTY_KEY_SEARCH_EXCLUDED) will be interpreted as a regexp
     */
    public static final String PROPERTY_KEY_SEARCH_WITH_REGEXP_EXCLUSION = "searchWithRegexpExclusion";

    /**
     * SDF fields and SDF tags, which should be excluded from checking, in regexp format.
     * This field (members) cannot be null!
     */
    @Persistent(alias = PROPERTY_KEY_EXCLUDED)
    private DataExclusionList excluded;

    /**
     * If true, the excluded SDFtags will be interpreted as a regexp, othervise pure text
     */
    @Persistent(alias = PROPERTY_KEY_IS_EXCLUSION_REGEXP)
    private boolean exclusionRegexp;

    /**
     * Creates and initializes AttachedDataChecker instance
     */
    public AttachedDataChecker() {
        // Without an exclusion list every data Sgroup is reported; the empty list is set so that
        // isExcluded, equals, hashCode and isValid never see a null field.
        super(StructureCheckerErrorType.ATTACHED_DATA);
        this.excluded = new DataExclusionList("");
        this.exclusionRegexp = false;
    }

    /**
     * Creates and initializes AttachedDataChecker instance
     *
     * @param params <br>
     * {@code PROPERTY_KEY_EXCLUDED}: SDF fields and SDF tags, which should be excluded from checking.<br>
     * {@code PROPERTY_KEY_IS_EXCLUSION_REGEXP}:   If true, the excluded SDFtags will be interpreted as a regexp,
     * othervise pure text <br>
     */
    public AttachedDataChecker(Map<String, String> params) {
        super(StructureCheckerErrorType.ATTACHED_DATA);

        // Default empty list, replaced only when the key is present, so a missing key still leaves
        // a non-null field.
        this.excluded = new DataExclusionList("");

        // A missing key gives null, which Boolean.parseBoolean reads as false, so plain-text
        // matching is the default; any value other than "true" (case-insensitive) also gives
        // false.
        this.exclusionRegexp = Boolean.parseBoolean(params.get(PROPERTY_KEY_IS_EXCLUSION_REGEXP));
        if (params.containsKey(PROPERTY_KEY_EXCLUDED)) {
            String value = params.get(PROPERTY_KEY_EXCLUDED);
            // A list may be given in brackets, as the help text shows: "excluded=[pKa,logP]".
            if (!exclusionRegexp && value.startsWith("[") && value.endsWith("]")) {
                value = value.substring(1, value.length() - 1);
            }
            this.excluded = new DataExclusionList(value);
        }
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        // No Sgroups at all means nothing to report; returning null here skips building the result
        // lists.
        if (in.getSgroupCount() == 0) {
            return null;
        }

        // Indices and Sgroups are collected in parallel so that entry k of each list refers to the
        // same data Sgroup; the result keeps both.
        List<Integer> dataSgroupIdxsList = new ArrayList<Integer>();
        List<Sgroup> dataSgroupsList = new ArrayList<Sgroup>();
        //check for every data sgroup
        for (int i = 0; i < in.getSgroupCount(); i++) {
            Sgroup sgroup = in.getSgroup(i);
            if (sgroup instanceof DataSgroup) {
                DataSgroup dataSgroup = (DataSgroup) sgroup;
                if (!isExcluded(dataSgroup)) {
                    dataSgroupIdxsList.add(i);
                    dataSgroupsList.add(dataSgroup);
                }
            }
        }
        // Every data Sgroup may have been excluded, in which case no result is reported even
        // though Sgroups exist.
        if (dataSgroupIdxsList.isEmpty()) {
            return null;
        }

        List<MolAtom> atomsToHighlight = new ArrayList<MolAtom>();
        // Only Sgroup atoms that are also atoms of this molecule are highlighted; any Sgroup atom
        // not found in the molecule's atom array is skipped. indexOf is a linear scan, so this
        // loop costs roughly atoms of the molecule times Sgroup atoms.
        List<MolAtom> origAtoms = Arrays.asList(in.getAtomArray());
        //get the atoms to highlight
        for (Integer idx : dataSgroupIdxsList) {
            MolAtom[] dataSgroupAtoms = in.getSgroup(idx).getAtomArray();
            for (MolAtom atom : dataSgroupAtoms) {
                int molatomIdx = origAtoms.indexOf(atom);
                if (molatomIdx != -1) {
                    atomsToHighlight.add(atom);
                }
            }
        }

        // The error count is the number of reported data Sgroups, not the number of highlighted
        // atoms; a data Sgroup with no atoms still counts.
        DataSgroupCheckerResult ret = new DataSgroupCheckerResult(this,
                atomsToHighlight,
                new ArrayList<MolBond>(),
                errorType,
                in,
                getErrorDescription(dataSgroupIdxsList.size()),
                dataSgroupsList,
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon());
        // Indices refer to positions in the Sgroup list of the molecule passed in, so they stay
        // meaningful only while its Sgroup order is unchanged.
        ret.setGroupIndices(dataSgroupIdxsList);
        return ret;
    }

    /**
     * Decides if a data sgroup should be checked or excluded from checking
     *
     * @param dataSgroup Data sgroup whose field name should be checked whether it matches or not with the exclusion list
     * @return True if the fieldName of the data sgroup is inside the exclusion list.
     */
    private boolean isExcluded(DataSgroup dataSgroup) {
        String data = dataSgroup.getFieldName();
        if (this.exclusionRegexp) {
            // In regexp mode the whole string representation of the list is used as one pattern
            // and must match the entire field name, because String.matches anchors both ends. A
            // field name of null would throw here.
            return data.matches(this.excluded.getRepresentation());
        } else {
            // In plain-text mode the field name is looked up as a whole list entry.
            return this.excluded.contains(data);
        }
    }

    /**
     * This method returns the related data sgroup fields which should be excluded from checking.
     * The fields are separated with the defined delimiter in DataExclusionList. The {@code excluded} member
     * is actually a descendant of DataExclusionList class.
     * The {@code excluded} members which should be inside the dataExclusionList should NOT contain the delimiter or
     * the regexp delimiter, because the methods of DataExclusionList use them.
     *
     * @return dataExclusionList
     */
    public DataExclusionList getExcluded() {
        return excluded;
    }

    /**
     * This method sets the data sgroup fields which should be excluded from checking.
     * The fields should be separated by the defined delimiter in DataExclusionList.
     * The {@code excluded} members which should be inside the dataExclusionList should NOT contain the delimiter or
     * the regexp delimiter, because the methods of DataExclusionList use them.
     *
     * @param value dataExclusionList
     */
    public void setExcluded(DataExclusionList value) {
        DataExclusionList oldValue = this.excluded;
        // Validity is read before the change so listeners get both old and new states of the VALID
        // property.
        boolean oldValid = this.isValid();
        this.excluded = value;

        // The event is fired under PROPERTY_KEY_SEARCH_EXCLUDED, not PROPERTY_KEY_EXCLUDED;
        // listeners must subscribe to that name.
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_EXCLUDED, oldValue, this.excluded);
        this.propertyChangeSupport.firePropertyChange("VALID", oldValid, this.isValid());
    }

    @Override
    public boolean isValid() {
        // List validity is only required in plain-text mode; in regexp mode any list passes here,
        // and an invalid pattern would fail only when matched.
        return super.isValid() && (this.exclusionRegexp || this.excluded.isValidList());
    }

    /**
     * Returns true if the exclusion list matches in regexp
     *
     * @return True if the exclusion list should be interpreted in regexp
     */
    public boolean isExclusionRegexp() {
        return exclusionRegexp;
    }

    /**
     * Setter for the option if we want to search with the exclusion list in regexp format.
     *
     * @param value If false, the exclusion list's properties will be interpreted as a pure text.
     */
    public void setExclusionRegexp(boolean value) {
        boolean oldValue = this.exclusionRegexp;
        this.exclusionRegexp = value;
        // Unlike setExcluded, no VALID event is fired here, although isValid depends on this flag.
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_WITH_REGEXP_EXCLUSION, oldValue, value);
    }

    @Override
    public int hashCode() {
        int sup = super.hashCode();
        int exl = this.excluded.hashCode();
        int isRegExp = this.exclusionRegexp ? 1 : 0;
        int primeExl = 47;
        int primeReg = 53;
        // Example: super hash 10, list hash 2, regexp on gives 10 + 47*2 + 53*1 = 157.
        return sup + primeExl * exl + primeReg * isRegExp;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast relies on super.equals having rejected objects of other classes; otherwise it
        // would throw ClassCastException.
        AttachedDataChecker that = (AttachedDataChecker) obj;

        if (!this.excluded.equals(that.excluded)) {
            return false;
        }

        if (this.exclusionRegexp != that.exclusionRegexp) {
            return false;
        }

        return true;
    }
}
