package beldetia.sss.search.matcher;

/**
 * Creates a {@link BondMatcher} for a query and target pair.
 */
public interface BondMatcherFactory {

    BondMatcher create(StructureCarrier query, StructureCarrier target);
}
