/*
 * Streams a chemical document's reactions for searching: its top-level reactions first, then any
 * reaction serving as a Markush scaffold, in Markush structure order.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Reaction;

import java.util.List;
import java.util.stream.Stream;

public class ReactionCollector implements Collector<Reaction> {

    private final ChemicalDocument document;

    public ReactionCollector(ChemicalDocument document) {
        this.document = document;
    }

    @Override
    public Stream<Reaction> getStream() {
        Stream<Reaction> documentReactions = document.getReactions().stream();
        Stream<Reaction> markushStructuresReactions = getMarkushStructuresReactions(document.getMarkushStructures());

        return Stream.concat(documentReactions, markushStructuresReactions);
    }

    private Stream<Reaction> getMarkushStructuresReactions(List<MarkushStructure> markushStructures) {
        // Each Markush structure gives zero or one reaction, flattened into a single stream.
        return markushStructures.stream().map(this::getMarkushStructureReactions).flatMap(Stream::sequential);
    }

    private Stream<Reaction> getMarkushStructureReactions(MarkushStructure markushStructure) {
        MarkushScaffold scaffold = markushStructure.getScaffold();
        // Starting from empty means molecule scaffolds, or any other scaffold kind, are skipped
        // rather than rejected; R-definitions are never examined here.
        Stream<Reaction> result = Stream.empty();
        if (scaffold instanceof Reaction reaction) {
            result = Stream.of(reaction);
        }

        return result;
    }
}
