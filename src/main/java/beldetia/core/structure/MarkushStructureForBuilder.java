package beldetia.core.structure;

/**
 * Represents a Markush Structure for the use of a structure builder
 *
 */
public interface MarkushStructureForBuilder extends MoleculeForBuilder { }
