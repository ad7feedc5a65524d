/*
 * Flattens every molecule reachable from a document into lists of molecules, atoms and bonds,
 * built once in the constructor. Each numbering is a zero-based position in these lists, or -1
 * when the element is not found. Molecules are registered in this order: plain molecules, then
 * reaction reactants, agents and products, then Markush scaffolds (either a molecule or a
 * reaction's components), then R definition alternatives. A molecule reachable twice is registered
 * twice, and lookups return its first position.
 */
package com.beldetia.noam.exporters.thomson.vmn.numbering;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class DocumentNumberingSupport implements NumberingSupport {

    private final List<Atom> atoms = new ArrayList<>();
    private final List<Bond> bonds = new ArrayList<>();
    private final List<Molecule> molecules = new ArrayList<>();

    DocumentNumberingSupport(ChemicalDocument document) {
        // This registration order fixes every number handed out, so reordering these lines
        // renumbers all atoms, bonds and molecules.
        document.getMolecules().forEach(this::registerMolecule);
        document.getReactions().stream().flatMap(x -> x.getReactants().stream()).forEach(this::registerMolecule);
        document.getReactions().stream().flatMap(x -> x.getAgents().stream()).forEach(this::registerMolecule);
        document.getReactions().stream().flatMap(x -> x.getProducts().stream()).forEach(this::registerMolecule);
        document.getMarkushStructures().stream().filter(x -> x.getScaffold() != null).map(MarkushStructure::getScaffold).filter(Molecule.class::isInstance).map(Molecule.class::cast).forEach(this::registerMolecule);
        document.getMarkushStructures().stream().filter(x -> x.getScaffold() != null).map(MarkushStructure::getScaffold).filter(Reaction.class::isInstance).map(Reaction.class::cast).flatMap(x -> Stream.concat(Stream.concat(x.getReactants().stream(), x.getAgents().stream()), x.getProducts().stream())).forEach(this::registerMolecule);
        // Alternatives follow getRDefinitionNames order here, which is not sorted.
        document.getMarkushStructures().forEach(x -> x.getRDefinitionNames().stream().flatMap(y -> x.getRDefinition(y).getAlternatives().stream()).forEach(this::registerMolecule));
    }

    private void registerMolecule(Molecule molecule) {
        molecule.getAtoms().forEach(atoms::add);
        molecule.getBonds().forEach(bonds::add);
        molecules.add(molecule);
    }

    @Override
    public int maxForAtoms(Option... options) {
        List<Atom> atomList = atoms;
        // Dropping attachment points shifts later indices down. For example, in atoms [C,
        // attachment, N], N is 2 without the option and 1 with it.
        if (Arrays.asList(options).contains(Option.R_ATTACHMENT_DOES_NOT_COUNT)) {
            atomList = atoms.stream().filter(x -> x.getNature() != AtomNature.ATTACHMENT_POINT).collect(Collectors.toList());
        }

        // This returns the highest index, so an empty list gives -1.
        return atomList.size() - 1;
    }

    @Override
    public int numberingOf(Atom atom, Option... options) {
        List<Atom> atomList = atoms;
        if (Arrays.asList(options).contains(Option.R_ATTACHMENT_DOES_NOT_COUNT)) {
            atomList = atoms.stream().filter(x -> x.getNature() != AtomNature.ATTACHMENT_POINT).collect(Collectors.toList());
        }
        for (int i = 0; i < atomList.size(); i++) {
            // Matching uses equals, and the first equal atom wins.
            if (atomList.get(i).equals(atom)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int numberingOf(Bond bond) {
        for (int i = 0; i < bonds.size(); i++) {
            if (bonds.get(i).equals(bond)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int numberingOf(Group group, Class<?>... groupType) {
        int groupIndex = 0;
        ModelElementFinder finder = new ModelElementFinder();

        for (Molecule molecule : molecules) {
            for (String groupRef : getAllGroupReferences(molecule).toList()) {
                // A reference the finder cannot resolve throws IllegalStateException.
                Group otherGroup = finder.findGroup(molecule, groupRef).orElseThrow(IllegalStateException::new);

                if (groupType.length == 0 || Arrays.stream(groupType).anyMatch(t -> t.isInstance(otherGroup))) {
                    // Groups are matched by reference id. The check comes before the increment, so
                    // the result is the number of earlier matching groups. A group that is not of
                    // a listed type is never found and gives -1.
                    if (group.getReferenceId().equals(groupRef)) {
                        return groupIndex;
                    }
                    groupIndex++;
                }
            }
        }

        return -1;
    }

    private Stream<String> getAllGroupReferences(Molecule molecule) {
        return molecule.getAllGroups().map(Referenceable::getReferenceId).sorted();
    }

    @Override
    public int numberingOf(Molecule molecule) {
        // This uses equals, so it returns the first registration of an equal molecule.
        return molecules.indexOf(molecule);
    }
}
