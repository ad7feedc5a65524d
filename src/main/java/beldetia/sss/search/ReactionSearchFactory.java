/*
 * Optional service-provided factory for reaction searches: INSTANCE is looked up lazily and yields
 * null when no implementation is found, in which case the static helpers return null instead of
 * failing.
 */
package beldetia.sss.search;

import beldetia.common.util.Lazy;
import beldetia.common.util.LazyService;

public interface ReactionSearchFactory {
    Lazy<ReactionSearchFactory> INSTANCE = (Lazy) LazyService.of(ReactionSearchFactory.class, ReactionSearchFactory.class, LazyService.WhenNotFound.RETURN_NULL);

    static ExtendedSearcherBase newReactionSearchOrNull() {
        ReactionSearchFactory inst = INSTANCE.get();
        return inst != null ? inst.newReactionSearch() : null;
    }

    static MolComparator newReactingCenterComparatorOrNull() {
        ReactionSearchFactory inst = INSTANCE.get();
        return inst != null ? inst.newReactingCenterComparator() : null;
    }

    ExtendedSearcherBase newReactionSearch();

    MolComparator newReactingCenterComparator();
}
