package beldetia.checkers.util;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class to parse and save atom labels. The string representation
 * should be comma separated list of atom labels like C1,C2,C4
 */
@PublicApi
public class AtomLabels {

    private final List<String> items = new ArrayList<String>();

    /**
     * Parses string parameter into atom labels.
     * In case of any error parsing returns null.
     * @param labels the string representation
     * @return atom labels
     */
    public static AtomLabels parse(String labels) {
        // A null argument throws NullPointerException at the isEmpty check.
        AtomLabels atomLabels = new AtomLabels();

        if (labels.isEmpty()) { //if parameter is empty string, we allow 0 atom labels
            return atomLabels;
        }

        // This check runs on the untrimmed string; empty inner labels such as in "C1,,C2" are
        // rejected later by isAtomLabel.
        if (labels.startsWith(",") || labels.endsWith(",")) { //starting with comma or ending with comma are not allowed
            return null;
        }
        String labelsStringTrimmed = labels.trim();

        // Each label is trimmed, e.g. " C1 , C2" gives [C1, C2]; any empty label makes the whole
        // parse return null.
        for(String label : labelsStringTrimmed.split(",")){
            String trimmedLabel = label.trim();
            if(!isAtomLabel(trimmedLabel)){
                return null;
            } else {
                atomLabels.add(label.trim());
            }
        }

        return atomLabels;
    }

    private static boolean isAtomLabel(String s){
        return !s.isEmpty();
    }

    /**
     * Adds new atom label to the list.
     * @param atomLabel new atom label
     */
    public void add(String atomLabel) {
        items.add(atomLabel);
    }

    /**
     * @return the list of atom labels
     */
    public List<String> getList() {
        // Returns a copy, so callers cannot change the stored labels.
        return new ArrayList<String>(items);
    }

    /**
     * Returns true if the atom label is in the list.
     * @param atomLabel atom label
     * @return true if the atom label is in the list 
     */
    public boolean contains(String atomLabel) {
        return items.contains(atomLabel);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(items.get(i));
            if (i < (items.size() - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Comparison ignores order; with duplicates only the size is matched, so [C1,C1,C2] equals
        // [C1,C2,C2].
        if (!(obj instanceof AtomLabels)) {
            return false;
        }

        AtomLabels other = (AtomLabels) obj;
        if (other.items.size() != items.size()) {
            return false;
        }

        for (String item : items) {
            if (!other.items.contains(item)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes a sorted copy so that lists equal in any order give the same hash.
        List<String> items = getList();
        Collections.sort(items);

        final int prime = 31;
        int result = 1;
        for (String item : items) {
            result = prime * result + item.hashCode();
        }
        return result;
    }
}
