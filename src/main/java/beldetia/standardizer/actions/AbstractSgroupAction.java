/*
 * Shared base for standardizer steps that work on Sgroups and take an exclude parameter, a
 * comma-separated list of Sgroup names. Each subclass keeps that list in its own form through
 * setExcludeString and getExcludeString, while this base reads it from the parameters, rebuilds it
 * on clone and prints it in toString.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AbstractSgroupAction is the abstract superclass of {@link CreateMixtureSgroupsAction}, {@link RewriteSgroupsAction} and {@link DeleteSgroupsAction}.
 *
 * @see CreateMixtureSgroupsAction
 * @see RewriteSgroupsAction
 * @see DeleteSgroupsAction
 */
@PublicApi
public abstract class AbstractSgroupAction extends AbstractStandardizerAction {

    public static final String EXCLUDE_KEY = "exclude";
    protected Changes changes;

    /**
     * setExcludeString is called from this constructor, so a subclass's implementation runs before
     * that subclass's own field initializers.
     */
    protected AbstractSgroupAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            if (params.containsKey(EXCLUDE_KEY)) {
                setExcludeString(params.get(EXCLUDE_KEY));
            }
        }
    }

    public abstract void setExcludeString(String excludeString);

    /**
     * Returns null for a null or blank string; otherwise it splits on commas and trims each name,
     * so " A , B" gives [A, B] and "A,,B" keeps an empty middle entry, while "," splits to no
     * entries and also gives null.
     */
    protected List<String> parseGroupNames(String excludeString) {
        List<String> exclude = null;
        if (excludeString != null && !excludeString.trim().isEmpty()) {
            String[] sgroupNames = excludeString.split(",");
            if (sgroupNames.length > 0) {
                exclude = new ArrayList<String>();
            }
            for (int j = 0; j < sgroupNames.length; j++) {
                exclude.add(sgroupNames[j].trim());
            }
        }
        return exclude;
    }

    public abstract String getExcludeString();

    @Override
    public AbstractSgroupAction clone() throws CloneNotSupportedException {
        // Passing the string back through the setter lets the subclass rebuild its parsed exclude
        // state inside the clone.
        AbstractSgroupAction clone = (AbstractSgroupAction) super.clone();
        clone.setExcludeString(getExcludeString());
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[");
        result.append(EXCLUDE_KEY);
        result.append("=");
        result.append(getExcludeString());
        result.append("]");
        return result.toString();
    }
}
