package beldetia.struc.sgroup;

import com.beldetia.common.annotations.PublicApi;

/**
 * An S-group that can be shown expanded (all atoms) or contracted (a short form).
 */
@PublicApi
public interface Expandable {
    /**
     * Expands the group.
     * @param opts bit 2: no coordinate layout; bit 4: leave the child S-groups unchanged
     * @return true if the group or a child changed
     */
    boolean expand(int opts);

    /**
     * Contracts the group.
     * @param opts bit 2: no coordinate layout; bit 4: leave the child S-groups unchanged
     * @return true if the group or a child changed
     */
    boolean contract(int opts);

    /**
     * Tells whether the group is expanded.
     */
    boolean isExpanded();
}
