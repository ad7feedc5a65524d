/*
 * Merges several molecules into one new molecule with a given reference id, copying their atoms,
 * bonds, position-variation and complex coordinate bonds, groups and document extra properties.
 * Molecule-level settings come from the first molecule in the list, while R-atom ligand orders are
 * taken from each molecule in turn.
 */
package com.beldetia.noam.tools.fragment;

import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.List;
import java.util.Objects;

public class Fuser {
    private final ChemicalDocument document;

    public Fuser(ChemicalDocument document) {
        this.document = document;
    }

    /**
     * A null list throws NullPointerException and an empty list throws IllegalArgumentException,
     * so the first fragment always exists when properties are copied.
     */
    public Molecule fuse(List<Molecule> molecules, String referenceId) {
        Objects.requireNonNull(molecules);
        if (molecules.isEmpty()) {
            throw new IllegalArgumentException("Nothing to fuse");
        }
        Molecule fused = DefaultComponentFactory.INSTANCE.createEmptyMolecule(referenceId);
        for (Molecule fragment : molecules) {
            fragment.getAtoms().forEach(fused::addAtom);
            fragment.getBonds().forEach(fused::addBond);
            fragment.getPositionVariationBonds().forEach(fused::addPositionVariationBond);
            fragment.getComplexCoordinateBonds().forEach(fused::addComplexCoordinateBond);
            fragment.getGroups().forEach(fused::addGroup);
            // Extra properties are merged in list order during the same loop, before the
            // molecule-level settings are copied.
            copyOverExtraProperties(fused, fragment);
        }
        copyOverProperties(fused, molecules);
        return fused;
    }

    /**
     * A key is added only if the fused molecule lacks it, so the earliest fragment wins: {color:
     * red} then {color: blue, size: 2} gives {color: red, size: 2}.
     */
    private void copyOverExtraProperties(Molecule fused, Molecule fragment) {
        ExtraProperties extraProperties = document.getExtraProperties(fragment);
        extraProperties.entrySet().forEach(entry -> {
            if (document.getExtraProperties(fused).get(entry.getKey()).isEmpty()) {
                document.getExtraProperties(fused).add(entry.getKey(), entry.getValue());
            }
        });
    }

    /**
     * Name, nature, role, dimension and chirality come from the first fragment only; later
     * fragments' values are ignored.
     */
    private void copyOverProperties(Molecule fusedMolecule, List<Molecule> fragments) {
        Molecule firstFragment = fragments.get(0);
        fusedMolecule.setNature(firstFragment.getNature());
        firstFragment.getMarkushRole().ifPresent(fusedMolecule::setMarkushRole);
        firstFragment.getName().ifPresent(fusedMolecule::setName);
        firstFragment.getReactionComponent().ifPresent(fusedMolecule::setReactionComponent);
        fusedMolecule.setDimension(firstFragment.getDimension());
        fusedMolecule.setChiralityInterpretation(firstFragment.getChiralityInterpretation());

        // Each R atom keeps the ligand order from the fragment that holds it.
        for (Molecule fragment : fragments) {
            fragment.getAtoms()
                    .filter(atom -> AtomNature.R_ATOM == atom.getNature())
                    .forEach(rAtom -> fusedMolecule.setLigandOrder(rAtom, fragment.getNeighboursInLigandOrderOf(rAtom)));
        }
    }
}
