package beldetia.sss.formula;

import com.beldetia.common.annotations.PublicApi;

/**
 * Matches a formula query against a target formula under one of the search type constants; the
 * query and the target are each parsed once and cached until the string changes.
 */
@PublicApi
public class FormulaSearch {

    private int type = 1;
    /**
     * A constant representing the search type: no search at all.
     */
    public static final int NONE = 0;
    /**
     * A constant representing the search type: the target formula must match
     * exactly the query.
     */
    public static final int EXACT = 1;
    /**
     * A constant representing the search type: the target formula must contain the
     * query and no other elements.
     */
    public static final int EXACT_SUBFORMULA = 2;
    /**
     * A constant representing the search type: the query formula must contain the
     * target and may have other components.
     */
    public static final int SUBFORMULA = 3;

    private String query;
    private boolean queryParsed;
    private FormulaDescriptor queryDescriptor;

    private String target;
    private boolean targetParsed;
    private FormulaDescriptor targetDescriptor;

    private final FormulaParser parser = new FormulaParser();

    public FormulaSearch() {
    }

    public void setSearchType(int value) {
        type = value;
    }

    public int getSearchType() {
        return type;
    }

    /**
     * With type NONE the query is neither stored nor parsed. If parsing fails, the flag stays
     * false, so isMatching returns false and no old descriptor gets reused.
     */
    public void setQuery(String query) throws IllegalArgumentException {
        assert query != null;

        if (type == 0) {
            return;
        }

        if (queryParsed && (this.query != null) && this.query.equals(query)) {
            return;
        }

        this.query = query;
        queryParsed = false;
        queryDescriptor = parser.parseQuery(query);
        queryParsed = true;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Follows the same caching and failure rules as setQuery.
     */
    public void setTarget(String target) throws IllegalArgumentException {
        assert target != null;

        if (type == 0) {
            return;
        }

        if (targetParsed && (this.target != null) && this.target.equals(target)) {
            return;
        }

        this.target = target;
        targetParsed = false;
        targetDescriptor = parser.parseTarget(target);
        targetParsed = true;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Returns false unless both the query and the target were parsed successfully.
     */
    public boolean isMatching() {
        if (queryParsed && targetParsed) {
            return queryDescriptor.isMatching(targetDescriptor, type);
        } else {
            return false;
        }
    }

    /**
     * Uses its own parser so that the state of any instance is left unchanged.
     */
    public static boolean isValidQuery(String formula) {
        FormulaParser parser = new FormulaParser();
        try {
            parser.parseQuery(formula);
        } catch (IllegalArgumentException exc) {
            return false;
        }
        return true;
    }

    public static boolean isValidTarget(String formula) {
        FormulaParser parser = new FormulaParser();
        try {
            parser.parseTarget(formula);
        } catch (IllegalArgumentException exc) {
            return false;
        }
        return true;
    }
}
