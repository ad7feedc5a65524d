package beldetia.core.builders;

/**
 * Builds an S-group inside a molecule builder.
 */
public interface SgroupBuilder<A, B> { }
