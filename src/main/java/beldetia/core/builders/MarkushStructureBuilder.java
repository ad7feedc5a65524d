package beldetia.core.builders;

/**
 * Builds a Markush structure: a molecule builder whose result also holds R-group definitions.
 */
public interface MarkushStructureBuilder<A, B> extends MoleculeBuilder<A, B> { }
