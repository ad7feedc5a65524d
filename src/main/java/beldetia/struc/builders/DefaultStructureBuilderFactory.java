package beldetia.struc.builders;

import beldetia.core.builders.MarkushStructureBuilder;
import beldetia.core.builders.ReactionBuilder;
import beldetia.core.builders.StructureBuilderFactory;
import beldetia.core.structure.MoleculeForBuilder;

/**
 * Creates the default builders, which build {@link beldetia.struc.Molecule} objects and refer to
 * atoms and bonds by index.
 */
public class DefaultStructureBuilderFactory implements StructureBuilderFactory<Integer, Integer> {

    @Override
    public DefaultMoleculeBuilder createMoleculeBuilder() {
        return new DefaultMoleculeBuilder();
    }

    @Override
    public DefaultAbbreviationBuilder createAbbreviationBuilder() {
        return new DefaultAbbreviationBuilder();
    }

    @Override
    public DefaultAminoAcidBuilder createAminoAcidBuilder() {
        return new DefaultAminoAcidBuilder();
    }

    /**
     * Not supported by the default builders.
     * @throws UnsupportedOperationException always
     */
    @Override
    public MarkushStructureBuilder<Integer, Integer> createMarkushStructureBuilder() {
        throw new UnsupportedOperationException("Markush structure builders are not supported by the default builders.");
    }

    /**
     * Not supported by the default builders.
     * @throws UnsupportedOperationException always
     */
    @Override
    public MarkushStructureBuilder<Integer, Integer> createMarkushStructureBuilder(MoleculeForBuilder molecule) {
        throw new UnsupportedOperationException("Markush structure builders are not supported by the default builders.");
    }

    /**
     * Not supported by the default builders.
     * @throws UnsupportedOperationException always
     */
    @Override
    public ReactionBuilder<Integer, Integer> createReactionBuilder() {
        throw new UnsupportedOperationException("Reaction builders are not supported by the default builders.");
    }
}
