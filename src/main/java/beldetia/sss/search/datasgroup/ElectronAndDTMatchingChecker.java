package beldetia.sss.search.datasgroup;

import beldetia.sss.search.DataSgroupMatchingChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and compares the data of the tautomer region Data Sgroups of a generic tautomer. The data
 * reads like "6e1D0T": 6 bonding electrons, 1 deuterium and 0 tritium in the region.
 */
public class ElectronAndDTMatchingChecker implements DataSgroupMatchingChecker {

    private static final Pattern DATA = Pattern.compile("\\s*(\\d+)e(\\d+)D(\\d+)T\\s*");

    /**
     * Regions match when their bonding electron, deuterium and tritium counts are the same.
     */
    @Override
    public boolean isMatching(String queryData, String targetData) {
        int[] q = parse(queryData);
        int[] t = parse(targetData);
        return q != null && t != null && q[0] == t[0] && q[1] == t[1] && q[2] == t[2];
    }

    @Override
    public boolean isMissingTargetFieldAccepted() {
        return false;
    }

    @Override
    public boolean isSymmetric() {
        return false;
    }

    /**
     * @param data the data of a region Data Sgroup
     * @return the deuterium count, 0 if the data does not hold one
     */
    public static int getDCount(String data) {
        int[] counts = parse(data);
        return counts == null ? 0 : counts[1];
    }

    /**
     * @param data the data of a region Data Sgroup
     * @return the tritium count, 0 if the data does not hold one
     */
    public static int getTCount(String data) {
        int[] counts = parse(data);
        return counts == null ? 0 : counts[2];
    }

    private static int[] parse(String data) {
        if (data == null) {
            return null;
        }
        Matcher m = DATA.matcher(data);
        if (!m.matches()) {
            return null;
        }
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }
}
