/*
 * Gathers the molecules reachable from a chemical document into one stream. It yields the
 * document's own molecules, then each reaction's reactants, products and agents, then each Markush
 * structure's scaffold molecules and R-definition alternatives. Order matters because callers take
 * the first match.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;

import java.util.List;
import java.util.stream.Stream;

public class MoleculeCollector implements Collector<Molecule> {

    private static final String ILLEGAL_SCAFFOLD_MESSAGE = "Scaffold is not molecule nor reaction.";

    private final ChemicalDocument document;

    public MoleculeCollector(ChemicalDocument document) {
        this.document = document;
    }

    @Override
    public Stream<Molecule> getStream() {
        Stream<Molecule> documentMolecules = document.getMolecules().stream();
        Stream<Molecule> reactionsMolecules = getReactionsMolecules(document.getReactions());
        Stream<Molecule> markushStructuresMolecules = getMarkushStructuresMolecules(document.getMarkushStructures());

        return Stream.concat(Stream.concat(documentMolecules, reactionsMolecules), markushStructuresMolecules);
    }

    private Stream<Molecule> getReactionsMolecules(List<Reaction> reactions) {
        // Each reaction maps to a stream of molecules; flatMap with Stream::sequential just
        // flattens those streams into one, keeping reaction order.
        return reactions.stream().map(this::getReactionMolecules).flatMap(Stream::sequential);
    }

    private Stream<Molecule> getReactionMolecules(Reaction reaction) {
        Stream<Molecule> reactants = reaction.getReactants().stream();
        Stream<Molecule> productStream = reaction.getProducts().stream();
        Stream<Molecule> agentStream = reaction.getAgents().stream();

        return Stream.concat(Stream.concat(reactants, productStream), agentStream);
    }

    private Stream<Molecule> getMarkushStructuresMolecules(List<MarkushStructure> markushStructures) {
        return markushStructures.stream().map(this::getMarkushStructureMolecules).flatMap(Stream::sequential);
    }

    private Stream<Molecule> getMarkushStructureMolecules(MarkushStructure markushStructure) {
        MarkushScaffold scaffold = markushStructure.getScaffold();
        Stream<Molecule> result;

        // A molecule scaffold contributes itself; a reaction scaffold contributes its reactants,
        // products and agents, like any other reaction.
        if (scaffold instanceof Molecule molecule) {
            result = Stream.of(molecule);
        } else if (scaffold instanceof Reaction reaction) {
            result = getReactionMolecules(reaction);
        } else {
            // This runs inside a lazy map, so the exception surfaces only when a search reaches
            // this Markush structure, not when the stream is built.
            throw new IllegalStateException(ILLEGAL_SCAFFOLD_MESSAGE);
        }

        // Alternatives follow the order of the R-definition names: names R1 and R2 give R1's
        // alternatives, then R2's.
        Stream<Molecule> rDefinitionMolecules = markushStructure.getRDefinitionNames()
                .stream()
                .map(markushStructure::getRDefinition)
                .map(rDefinition -> rDefinition.getAlternatives().stream())
                .flatMap(Stream::sequential);

        return Stream.concat(result, rDefinitionMolecules);
    }
}
