package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;

import java.util.Map;

/**
 * Context for reaction export. Provides the IDs of the reaction components, and
 * allows to store the reaction to be exported (which is not by necessity set when the context is created).
 */
class ReactionExporterContext extends CdxmlExporterContext {

    private final Map<Molecule, String> fragmentIds;
    /**
     * This is null until setReaction is called, and ReactionExporter reads it in its constructor,
     * so it must be set before that.
     */
    private Reaction reaction;

    ReactionExporterContext(CdxmlExporterContext baseContext, Map<Molecule, String> fragmentIds) {
        super(baseContext);
        this.fragmentIds = fragmentIds;
    }

    void setReaction(Reaction reaction) {
        this.reaction = reaction;
    }

    Reaction getReaction() {
        return reaction;
    }

    Map<Molecule, String> getFragmentIds() {
        return fragmentIds;
    }

}
