package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * This class refers to an Rgroup bridge, which connects a pair of R-groups.
 */
@PublicApi
public class RgroupBridgeId implements Comparable<RgroupBridgeId>
{
    private final int rgroupId1;
    private final int rgroupId2;


    /**
     * @param rgroupId1 The ID of the first R-group in an R-group bridge (not necessarily in order)
     * @param rgroupId2 The ID of the second R-group in an R-group bridge (not necessarily in order)
     */
    public RgroupBridgeId(int rgroupId1, int rgroupId2) {
        // Ids are limited to 0..32767 so each fits in 16 bits of intValue without overlapping the
        // other.
        checkId(rgroupId1, Short.MAX_VALUE, "First R-group ID");
        checkId(rgroupId2, Short.MAX_VALUE, "Second R-group ID");

        if (rgroupId1 == rgroupId2) {
            throw new IllegalArgumentException("R-group bridges are supported only between two different R-group IDs.");
        }

        // Stored ordered, so (2,5) and (5,2) are the same bridge for equals, hashCode and
        // compareTo.
        this.rgroupId1 = Math.min(rgroupId1, rgroupId2);
        this.rgroupId2 = Math.max(rgroupId1, rgroupId2);
    }

    private static void checkId(int actual, int max, String desc)
    {
        if ( actual < 0 || actual > max )
        {
            throw new IndexOutOfBoundsException(desc + " (" + actual + ")" + " must be non-negative and not greater than " + max);
        }
    }

    /**
     * @return The smaller ID of the two R-groups in an R-group bridge
     */
    public int getRgroupId1()
    {
        return rgroupId1;
    }

    /**
     * @return The larger ID of the two R-groups in an R-group bridge
     */
    public int getRgroupId2()
    {
        return rgroupId2;
    }

    private int intValue()
    {
        // To work with 16bit IDs.
        return (rgroupId1 << 16) | rgroupId2;
    }

    @Override
    public int hashCode()
    {
        return intValue();
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }

        return ((RgroupBridgeId) other).intValue() == intValue();
    }

    @Override
    public int compareTo(RgroupBridgeId other) {
        // Because the smaller id sits in the high bits, bridges sort by the first id and then by
        // the second.
        return Integer.compare(intValue(), other.intValue());
    }

    @Override
    public String toString() {
        return String.format("R%d+R%d", rgroupId1, rgroupId2);
    }
}
