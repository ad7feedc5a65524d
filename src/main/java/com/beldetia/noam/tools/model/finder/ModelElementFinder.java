/*
 * Entry point for reference-id lookups. Methods taking a molecule search only that molecule.
 * Methods taking a document pair a collector of containers with a per-container finder and return
 * the first hit across them. Each call builds fresh finder objects, and the matching rules, such
 * as case sensitivity and null handling, are those of the finder used.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;

import java.util.Optional;
import java.util.regex.Pattern;

public final class ModelElementFinder {

    public Optional<Atom> findAtom(Molecule molecule, String referenceId) {
        return new AtomInMoleculeFinder().find(molecule, referenceId);
    }

    public Optional<Bond> findBond(Molecule molecule, String referenceId) {
        return new BondInMoleculeFinder().find(molecule, referenceId);
    }

    public Optional<Group> findGroup(Molecule molecule, String referenceId) {
        return new GroupInMoleculeFinder().find(molecule, referenceId);
    }

    public Optional<Group> findGroup(Molecule molecule, Pattern refIdPattern) {
        return new GroupInMoleculeFinder().find(molecule, refIdPattern);
    }

    /**
     * Searches document molecules, then reaction molecules, then Markush molecules, so an id
     * present in two molecules resolves to the earlier one.
     */
    public Optional<Atom> findAtom(ChemicalDocument chemicalDocument, String referenceId){
        return new ModelElementFinderSupport<>(new MoleculeCollector(chemicalDocument), new AtomInMoleculeFinder())
                .find(referenceId);
    }

    public Optional<Bond> findBond(ChemicalDocument chemicalDocument, String referenceId){
        return new ModelElementFinderSupport<>(new MoleculeCollector(chemicalDocument), new BondInMoleculeFinder())
                .find(referenceId);
    }

    public Optional<BondLike> findBondLike(ChemicalDocument chemicalDocument, String referenceId){
        return new ModelElementFinderSupport<>(new MoleculeCollector(chemicalDocument), new BondLikeInMoleculeFinder())
                .find(referenceId);
    }

    public Optional<Group> findGroup(ChemicalDocument chemicalDocument, String referenceId){
        return new ModelElementFinderSupport<>(new MoleculeCollector(chemicalDocument), new GroupInMoleculeFinder())
                .find(referenceId);
    }

    /**
     * Matches a molecule by its own reference id, ignoring case; atoms and groups inside it are
     * not considered.
     */
    public Optional<Molecule> findMolecule(ChemicalDocument chemicalDocument, String referenceId){
        return new ModelElementFinderSupport<>(new MoleculeCollector(chemicalDocument), new MoleculeInMoleculeFinder())
                .find(referenceId);
    }

    /**
     * Searches only top-level reactions and reactions used as Markush scaffolds.
     */
    public Optional<Reaction> findReaction(ChemicalDocument chemicalDocument, String referenceId){
        return new ModelElementFinderSupport<>(new ReactionCollector(chemicalDocument), new ReactionInReactionFinder())
                .find(referenceId);
    }

}
