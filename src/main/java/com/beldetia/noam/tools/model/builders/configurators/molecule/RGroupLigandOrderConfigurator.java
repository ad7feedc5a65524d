package com.beldetia.noam.tools.model.builders.configurators.molecule;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * A molecule configurator used to configure ligand order of a given R-Group of the builded molecule.
 *
 * @see Molecule
 */
public final class RGroupLigandOrderConfigurator implements MoleculeConfigurator {

    private final String targetId;
    private final List<String> neighborIds;
    private final BuilderContext context;

    /**
     * Constructs a new RGroupLigandOrderConfigurator.
     *
     * @param context shared builder context between all builders of the same NOAM object
     * @param targetId reference identifier of the atom its order is configured
     * @param neighborIds references of the neighboring atoms of the central atom, in ligand order.
     */
    public RGroupLigandOrderConfigurator(BuilderContext context, String targetId, List<String> neighborIds){
        this.context = context;
        this.targetId = targetId;
        // The list is copied so that removeNeighbour can change it without touching the caller's
        // list.
        this.neighborIds = new ArrayList<>(neighborIds);
    }

    /**
     * Removes the atom with given reference identifier from the configured ligand order of the central atom.
     *
     * @param id reference identifier of the atom to be removed from the ligand order.
     */
    public void removeNeighbour(String id) {
        // This removes only the first matching occurrence; an id that is absent is ignored.
        neighborIds.remove(id);
    }

    @Override
    public void configure(Molecule subject) {
        // With no neighbours left, for example after every one was removed, the ligand order is
        // left untouched and the target atom is never looked up.
        if (!neighborIds.isEmpty()) {
            BuilderStorage storage = context.getStorage();
            final Atom centralAtom = storage.getElement(targetId);
            // The order of the list is kept, so the molecule receives the ligands in the order
            // they were given, minus any removed ones.
            final List<Atom> ligandOrder = neighborIds.stream()
                    .map(id -> storage.<Atom>getElement(id))
                    .toList();
            subject.setLigandOrder(centralAtom, ligandOrder);
        }
    }
}
