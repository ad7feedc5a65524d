/*
 * Creates sequence builders whose atom and bond references are Integers. Each one is backed by a
 * new molecule builder from a fresh structure builder factory.
 */
package beldetia.struc;

import beldetia.core.structure.AbbreviationForBuilder;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.structure.SequenceFactory;
import beldetia.struc.builders.DefaultMoleculeBuilder;
import beldetia.struc.builders.DefaultStructureBuilderFactory;

public class DefaultSequenceBuilderFactory implements SequenceFactory<MoleculeForBuilder, AbbreviationForBuilder> {

    @Override
    public DefaultSequenceBuilder<Integer, Integer> createSequence() {
        // A new factory and molecule builder are made on every call, so each returned sequence
        // builds its own structure.
        DefaultStructureBuilderFactory structFactory = new DefaultStructureBuilderFactory();
        DefaultMoleculeBuilder moleculeBuilder = structFactory.createMoleculeBuilder();
        return new DefaultSequenceBuilder<>(moleculeBuilder);
    }
}
