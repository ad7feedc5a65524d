package beldetia.sss;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Interface fields are implicitly public static final, so the numbers are fixed in callers that
 * store them. DEFAULT_SEARCHTYPE is the literal 2 and must stay equal to SUBSTRUCTURE.
 */
@PublicApi
public interface SearchConstants {

    // search types

    /** defines the default SearchType. The default SearchType is SUBSTRUCTURE. */
    int DEFAULT_SEARCHTYPE = 2;
    /** if search type is set to NO_SCREEN a search is performed without any
     * prescreening */
    int        NO_SCREEN = 0;
    /** search without ABAS screening  */
    int          NO_ABAS = 1;
    /** substructure search */
    int   SUBSTRUCTURE = 2;
    /** similarity search */
    int    SIMILARITY = 3;
    /** set the search to full match mode */
    int  FULL = 4;
    /** looking for duplicates  */
    int     DUPLICATE = 5;
    /** superstructure search */
    int SUPERSTRUCTURE = 6;
    /** full fragment search */
    int FULL_FRAGMENT = 7;

    // Stereo compare preferences
    /** detect the 'local' stereo configuration of atoms and bonds */
    int STEREO_SPECIFIC = 0;
    /** ignore any stereo data in structure */
    int STEREO_IGNORE = 1;
    /** exact stereo match is required */
    int STEREO_EXACT = 2;
    /** diastereomer match is required */
    int STEREO_DIASTEREOMER = 3;
    /** enantiomer match is required */
    int STEREO_ENANTIOMER = 4;

    /**
     * Indexed by search type value, so entry n names the type whose value is n. A new type needs
     * its name at exactly its value's position.
     */
    String[] SEARCH_TYPE_NAMES = new String[]{
            "NO_SCREEN",
            "NO_ABAS",
            "SUBSTRUCTURE",
            "SIMILARITY",
            "FULL",
            "DUPLICATE",
            "SUPERSTRUCTURE",
            "FULL_FRAGMENT"
    };
    /**
     * Refers to the same array object as SEARCH_TYPE_NAMES, so a change to an element through one
     * name shows through the other.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String[] SEARCH_MODE_NAMES = SEARCH_TYPE_NAMES;

    /** default value used for dissimilarity search as a dissimilarity threshold */
    public static final float DEFAULT_DISSIMILARITY_THRESHOLD = 0.3f;
    /** name of the property which contains the calculated dissimilarity value */
    public static final String DISSIMILARITY_PROPERTY_NAME = "dissimilarity";

    // options for hydrogen count matching
    /** hydrogen matching is not included into the search criteria */
    int HCOUNT_MATCHING_AUTO = 0;
    /** the hydrogen counts of the aligned atoms must be equal */
    int HCOUNT_MATCHING_EQUAL = 1;
    /** hydrogen count of atoms in the target must be greater or equal */
    int HCOUNT_MATCHING_GREATER_OR_EQUAL = 2;

    // absolute stereo handling policies
    int ABS_STEREO_TABLE_OPTION = 0;

    /**
     * Absolute stereo policies take the values 0 to 2.
     */
    int ABS_STEREO_CHIRAL_FLAG = 1;

    int ABS_STEREO_ALWAYS_ON = 2;

    /* internal global constants: should not be touched */
    int MARKUSH_HIT_ORIGINAL    = 0;
    /**
     * Unlike the hit positions below, these are small non-negative values and do not clash with
     * them.
     */
    int MARKUSH_HIT_INNER       = 1;

    int TAUTOMER_SEARCH_OFF = 0;
    int TAUTOMER_SEARCH_ON = 1;
    /**
     * TAUTOMER_SEARCH_DEFAULT has its own value rather than aliasing OFF or ON, so it must be
     * compared for explicitly.
     */
    int TAUTOMER_SEARCH_DEFAULT = 2;
    int TAUTOMER_SEARCH_ON_IGNORE_TAUTOMERSTEREO = 3;

    /** Default isotope matching behaviour */
    int ISOTOPE_MATCHING_DEFAULT = 0;
    /* Query explicit isotope atoms only match the same isotope target atom, query non-explicit isotope
     atoms only match target atoms with no isotope specified */
    int ISOTOPE_MATCHING_EXACT = 1;
    /* Query isotope atoms are ignored */
    int ISOTOPE_MATCHING_IGNORE = 2;

    /**
     * Charge and radical matching use the same 0, 1, 2 layout as isotope matching.
     */
    int CHARGE_MATCHING_DEFAULT = 0;
    int CHARGE_MATCHING_EXACT = 1;
    int CHARGE_MATCHING_IGNORE = 2;

    int RADICAL_MATCHING_DEFAULT = 0;
    int RADICAL_MATCHING_EXACT = 1;
    int RADICAL_MATCHING_IGNORE = 2;

    // vague bond levels
    int VAGUE_BOND_OFF = 0;
    int VAGUE_BOND_LEVEL1 = 1;
    /**
     * LEVEL_HALF is 5, outside the 0 to 4 run, so ordering levels by numeric value does not place
     * it between OFF and LEVEL1.
     */
    int VAGUE_BOND_LEVEL_HALF = 5;
    /**
     * The default is an alias, so changing LEVEL_HALF also changes the default.
     */
    int VAGUE_BOND_DEFAULT = VAGUE_BOND_LEVEL_HALF;

    int VAGUE_BOND_LEVEL2 = 2;

    int VAGUE_BOND_LEVEL3 = 3;

    int VAGUE_BOND_LEVEL4 = 4;

    // global stereo model definitions
    int STEREO_MODEL_DEFAULT = 3;
    /**
     * STEREO_MODEL_DEFAULT is 3, a separate value from the three concrete models 0 to 2.
     */
    int STEREO_MODEL_LOCAL = 0;
    int STEREO_MODEL_COMPREHENSIVE = 1;
    int STEREO_MODEL_GLOBAL = 2;

    // implicit hydrogen matching modes
    int IMPLICIT_H_MATCHING_DEFAULT = 0;
    int IMPLICIT_H_MATCHING_ENABLED = 1;
    int IMPLICIT_H_MATCHING_DISABLED = 2;
    int IMPLICIT_H_MATCHING_IGNORE = 3;

    /* all Markush atoms match any single atom. */
    int UNDEF_R_MATCHING_ALL = 0;
    /* undefined Markush atoms match a single undefined Markush target atom only. */
    int UNDEF_R_MATCHING_UNDEF_R = 1;
    /* undefined and list Markush atoms are respected: only atoms in a list matches a single undefined Markush target atom which contains all values in the list; Links are not respected. */
    int UNDEF_R_MATCHING_GROUP = 2;
    /* undefined and list Markush atoms are respected: only atoms in a list matches a single undefined Markush target atom which contains all values in the list; Links with restricted hydrogen count are respected. */
    int UNDEF_R_MATCHING_GROUP_H = 3;
    /* empty (no value included into it) R-lists matches Markush atoms without substructure */
    int UNDEF_R_MATCHING_GROUP_H_EMPTY = 4;

    /** hit ordering policy */
    int HIT_ORDERING_NONE = 0;
    /**
     * Ordering policies are 0 and 1; NONE is 0.
     */
    int HIT_ORDERING_UNDEF_R_MATCHING_GROUP_FIRST = 1;

    /** position of hits on gap zero if any substructure value is missing*/
    int POSITION_ON_0TH_HEAVY_ATOM = Integer.MIN_VALUE;
    /** special hit position for Markush atom match */
    int HIT_R = Integer.MIN_VALUE + 1;
    /** special hit position for multicenter atom match */
    int HIT_MULTICENTER = Integer.MIN_VALUE + 2;
    /** special hit position for atoms that does not take part in the substructure*/
    int HIT_UNMAPABLE = Integer.MIN_VALUE + 3;
    /** special hit position for lone pair */
    int HIT_LP = Integer.MIN_VALUE + 4;
    /** special hit position for Markush atoms matching empty substructure */
    int HIT_R_EMPTY_MATCH = Integer.MIN_VALUE + 5;
    /** special hit position for non-Markush atom matching empty substructure */
    int HIT_NON_R = Integer.MIN_VALUE + 6;
    /** special hit position for excluded query*/
    int HIT_EXCLUDEDQ = Integer.MIN_VALUE + 7;

    // attachment types
    public static final int ATTACHMENT_NONE = 0;
    public static final int ATTACHMENT_POINT = 1;
    public static final int ATTACHMENT_MAP = 2;
    public static final int ATTACHMENT_LABEL = 3;
    /**
     * RLABEL is 5 and ATOM is 4, so the declaration order does not match the value order.
     */
    public static final int ATTACHMENT_RLABEL = 5;
    public static final int ATTACHMENT_ATOM = 4;

    /**
     * The two ways of expressing a match count.
     */
    int MATCH_COUNT_BETWEEN = 0;
    int MATCH_COUNT_RELATION = 1;

    // attached data matching criteria
    /** attached data is not taken into account during the search process */
    public static final int ATTACHED_DATA_MATCH_IGNORE = 0;
    /**
     * GENERAL lies between IGNORE and EXACT in value.
     */
    public static final int ATTACHED_DATA_MATCH_GENERAL = 1;
    /** attached data must be on the target too */
    public static final int ATTACHED_DATA_MATCH_EXACT = 2;
}
