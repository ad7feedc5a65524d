/*
 * Factory contract that hands out builders for molecules, abbreviations, amino acids, Markush
 * structures and reactions, all sharing the same atom and bond type parameters A and B.
 */
package beldetia.core.builders;

import beldetia.core.structure.MoleculeForBuilder;

public interface StructureBuilderFactory<A, B> {
    MoleculeBuilder<A, B> createMoleculeBuilder();

    AbbreviationBuilder<A, B> createAbbreviationBuilder();

    MarkushStructureBuilder<A, B> createMarkushStructureBuilder();

    MarkushStructureBuilder<A, B> createMarkushStructureBuilder(MoleculeForBuilder molecule);

    ReactionBuilder<A, B> createReactionBuilder();

    AminoAcidBuilder<A, B> createAminoAcidBuilder();
}
