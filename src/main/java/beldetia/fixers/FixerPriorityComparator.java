/*
 * Orders fixers by descriptor priority, highest first, so a fixer with priority 50 sorts before
 * one with 25.
 */
package beldetia.fixers;

import com.beldetia.common.annotations.PublicApi;

import java.util.Comparator;

@PublicApi
public class FixerPriorityComparator implements Comparator<StructureFixer> {

    @Override
    public int compare(StructureFixer fixer1, StructureFixer fixer2) {
        return fixer2.getDescriptor().getPriority() - fixer1.getDescriptor().getPriority();
    }
}
