package beldetia.core.builders;

/**
 * Builds data attached to atoms of a molecule builder.
 */
public interface AttachedDataBuilder<A> { }
