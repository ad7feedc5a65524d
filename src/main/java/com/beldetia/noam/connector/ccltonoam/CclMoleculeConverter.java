/*
 * Turns a CCL molecule into a NOAM molecule through a fixed sequence of steps that share state
 * through the mediator. The mediator maps CCL atoms, bonds and groups to their NOAM counterparts,
 * so each step depends on the ones before it. Atoms are mapped before the multicenter, ligand and
 * bond steps look them up. Parent groups are converted before their children. Link-node repeating
 * units are built last from the finished atom graph. Contracted superatom groups and atom
 * locations are recorded before the source's groups are expanded, because the source is edited in
 * place during conversion. A molecule that has a no-structure marker in its document
 * short-circuits to a placeholder molecule.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.NoStructure;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.bond.CclBondConverter;
import com.beldetia.noam.connector.ccltonoam.bond.CclComplexCoordinationBondConverter;
import com.beldetia.noam.connector.ccltonoam.bond.CclPositionVariationBondConverter;
import com.beldetia.noam.connector.ccltonoam.group.CclGroupConverter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.LinkNodeMultiplier;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class CclMoleculeConverter implements Converter<Molecule, com.beldetia.noam.model.Molecule> {

    /**
     * Orders groups by depth, counted as the number of steps up the parent chain including the
     * group itself. A top-level group scores 1 and its child scores 2, so parents are converted
     * and registered in the mediator before their children look them up.
     */
    private static final Comparator<? super Sgroup> TOP_DOWN = Comparator.comparingInt(sgroup -> {
        int result = 0;
        Sgroup current = sgroup;
        while (null != current) {
            current = current.getParentSgroup();
            result++;
        }
        return result;
    });

    private final CclConverterMediator mediator;
    private final CclBondConverter bondConverter;
    private final CclPositionVariationBondConverter posVarBondConverter;
    private final CclComplexCoordinationBondConverter complexCoordinateBondConverter;

    CclMoleculeConverter(CclConverterMediator mediator) {
        this.mediator = mediator;
        this.bondConverter = new CclBondConverter(mediator);
        this.posVarBondConverter = new CclPositionVariationBondConverter(mediator);
        this.complexCoordinateBondConverter = new CclComplexCoordinationBondConverter(mediator);
    }

    @Override
    public com.beldetia.noam.model.Molecule convert(Molecule source) {
        // Writes a new id back into the source object itself, not only into the result.
        if (source.getId() == null) {
            source.setId(mediator.getNextMoleculeId());
        }


        // The no-structure placeholder is returned before any atom, bond or group is converted,
        // and it does not carry the id set just above.
        Optional<com.beldetia.noam.model.Molecule> noStructureOpt = handleNoStructure(source);
        if (noStructureOpt.isPresent()) {
            return noStructureOpt.get();
        }

        com.beldetia.noam.model.Molecule molecule = DefaultComponentFactory.INSTANCE.createEmptyMolecule(source.getId());
        molecule.setChiralityInterpretation(source.isAbsStereo() ? ChiralityInterpretation.ABSOLUTE: ChiralityInterpretation.UNKNOWN);
        // Built before expandAllButMultipleGroupsIn runs, so it holds the contraction state the
        // source arrived in; CclGroupConverter is told about it per group.
        Set<Sgroup> contractedGroups = Arrays.stream(source.getSgroupArray())
                .filter(SuperatomSgroup.class::isInstance)
                .map(SuperatomSgroup.class::cast)
                .filter(this::groupIsContracted)
                .collect(Collectors.toSet());

        // Locations are recorded before expansion. When addLocation throws
        // IllegalArgumentException, that atom simply gets no recorded location and conversion
        // continues.
        source.atoms().forEach(atom -> {
            try {
                mediator.addLocation(atom, new Point(atom.getX(), atom.getY(), atom.getZ()));
            } catch (IllegalArgumentException ignored) {
            }
        });
        // Contracts MultipleSgroups again after expanding everything else.
        expandAllButMultipleGroupsIn(source);
        for (MolAtom atom : source.atoms()) {
            // Atoms with atomic number 137 get no NOAM atom. Their bonds are handled by the other
            // branches of convertMolBond, and they are left out of ligand orders.
            if (atom.getAtno() != 137) {
                CclAtomConverter cclAtomConverter = new CclAtomConverter(mediator);
                Atom convertedNoamAtom = cclAtomConverter.convert(atom);
                mediator.add(atom, convertedNoamAtom);
                molecule.addAtom(convertedNoamAtom);
            }
        }
        // Runs only after every kept atom is in the mediator, because it maps the group atoms
        // through mediator::get.
        addAtomsForMulticenterAtoms(source);
        for (MolAtom original : source.atoms()) {
            // For atoms with atomic number 134, the ligand order follows getLigands, skipping any
            // atomic-number-137 ligand.
            if (original.getAtno() == 134) {
                List<Atom> ligandOrder = new ArrayList<>();
                for (MolAtom originalLigand : original.getLigands()) {
                    if (originalLigand.getAtno() != 137) {
                        ligandOrder.add(mediator.get(originalLigand));
                    }
                }
                molecule.setLigandOrder(mediator.get(original), ligandOrder);
            }
        }
        // Bonds come after the atoms because bond conversion relies on atoms already being mapped.
        source.bonds().forEach(molBond -> convertMolBond(molBond, molecule));
        Arrays.stream(source.getSgroupArray()).sorted(TOP_DOWN).forEach(group -> {
            Sgroup sGroupParent = group.getParentSgroup();
            Structure parent = null == sGroupParent ? molecule : mediator.get(sGroupParent);
            CclGroupConverter cclGroupConverter =  new CclGroupConverter(mediator, parent, contractedGroups.contains(group));
            cclGroupConverter.convert(group);
        });

        // Runs after the groups are converted, so link-node units are appended after every
        // converted group.
        convertLinkNodesToRepeatingUnits(molecule);

        copyProperties(source, molecule);
        molecule.setName(source.getName());
        return molecule;
    }

    private void convertLinkNodesToRepeatingUnits(com.beldetia.noam.model.Molecule molecule) {
        molecule.getAtoms()
                .filter(atom -> atom.getLinkNodeMultiplier().isPresent())
                .map(atom -> createLinkNodeRepeatingUnit(molecule, atom))
                .forEach(molecule::addGroup);
    }

    private RepeatingUnit createLinkNodeRepeatingUnit(com.beldetia.noam.model.Molecule molecule, Atom atom) {
        LinkNodeMultiplier multiplier = atom.getLinkNodeMultiplier().orElseThrow();
        // Labels the unit with the multiplier range; for example, a minimum of 1 and a maximum of
        // 3 gives "1-3".
        String label = String.format("%d-%d", multiplier.getMin(), multiplier.getMax());
        RepeatingUnit ru = DefaultGroupFactory.INSTANCE.createRepeatingUnit(mediator.getNextGroupId(), molecule, label);
        ru.addAtom(atom);
        addLinkNodeInnerNeighbours(molecule, atom, ru);
        // If no inner neighbours were found, the unit holds only the link atom and is marked with
        // the link-node convention.
        if (1 == ru.getAtoms().count()) {
            ru.setMdlConvention(MdlConventionRU.LINK_NODE);
        }
        return ru;
    }

    private void addLinkNodeInnerNeighbours(com.beldetia.noam.model.Molecule molecule,
                                            Atom atom,
                                            RepeatingUnit repeatingUnit) {
        // With no outer atoms recorded for this atom, nothing is added and the unit keeps just the
        // link atom.
        Optional<List<MolAtom>> outers = mediator.getLinkNodeOuterAtoms(atom);
        outers.ifPresent(outerList -> {
            List<Atom> outerAtoms = outerList.stream().map(mediator::get).toList();
            // Inner neighbours are those of the link atom that are not among its mapped outer
            // atoms. Each is added together with its bond to the link atom, and the unit then
            // grows outward from them.
            List<Atom> innerAtoms = molecule.getNeighboursOf(atom).stream()
                    .filter(neighbour -> !outerAtoms.contains(neighbour))
                    .toList();
            innerAtoms.forEach(repeatingUnit::addAtom);
            innerAtoms.forEach(innerAtom -> molecule.getBondOf(innerAtom, atom).ifPresent(repeatingUnit::addBond));
            addInnerNeighbours(molecule, repeatingUnit, innerAtoms);
        });
    }

    private void addInnerNeighbours(com.beldetia.noam.model.Molecule molecule,
                                    RepeatingUnit repeatingUnit,
                                    List<Atom> atoms) {
        // A depth-first flood fill. For each atom, neighbours not yet in the unit are added with
        // their connecting bond and then expanded in turn, so recursion depth grows with the size
        // of the region.
        atoms.forEach(atom -> {
            // Re-read for each atom so that atoms added during earlier iterations are not added
            // twice.
            List<Atom> ruAtoms = repeatingUnit.getAtoms().toList();
            List<Atom> neighbours = molecule.getNeighboursOf(atom).stream()
                    .filter(a -> !ruAtoms.contains(a)).toList();
            neighbours.forEach(repeatingUnit::addAtom);
            neighbours.forEach(neighbourAtom -> molecule.getBondOf(neighbourAtom, atom).ifPresent(repeatingUnit::addBond));
            addInnerNeighbours(molecule, repeatingUnit, neighbours);
        });
    }

    private void convertMolBond(MolBond molBond, com.beldetia.noam.model.Molecule molecule) {
        // Only bonds with no atomic-number-137 end become ordinary bonds and are registered in the
        // mediator. A coordinate bond touching such an atom becomes a complex coordination bond,
        // and any other such bond becomes a position-variation bond.
        if (molBond.getAtom1().getAtno() != 137 && molBond.getAtom2().getAtno() != 137) {
            Bond bond = bondConverter.convert(molBond);
            mediator.add(molBond, bond);
            molecule.addBond(bond);
        } else if (molBond.isCoordinate()) {
            molecule.addComplexCoordinateBond(complexCoordinateBondConverter.convert(molBond));
        } else {
            molecule.addPositionVariationBond(posVarBondConverter.convert(molBond));
        }
    }

    private void addAtomsForMulticenterAtoms(Molecule cclMolecule) {
        Arrays.stream(cclMolecule.getSgroupArray())
                .filter(group -> group.getSgroupType() == SgroupType.MULTICENTER)
                .map(MulticenterSgroup.class::cast)
                .forEach(multiGroup -> mediator.addAtomsForMulticenterAtom(multiGroup.getCentralAtom(),
                        Stream.of(multiGroup.getAtomArray()).map(mediator::get).toList()));
    }

    private void expandAllButMultipleGroupsIn(Molecule source) {
        source.expandSgroups();
        Arrays.stream(source.getSgroupArray())
                .filter(MultipleSgroup.class::isInstance)
                .map(MultipleSgroup.class::cast)
                .forEach(m -> m.contract(0));
    }

    private Optional<com.beldetia.noam.model.Molecule> handleNoStructure(Molecule source) {
        // Searches every NoStructure in the source's document and uses the first one associated
        // with this molecule; if none is associated, the result is empty.
        List<NoStructure> noStructures = NoStructure.getAllFromDocument(source.getDocument());
        Optional<NoStructure> nsOpt = noStructures.stream().filter(ns -> ns.isAssociatedWith(source)).findFirst();
        return nsOpt.map(ns -> createNoStructureMolecule());
    }

    static com.beldetia.noam.model.Molecule createNoStructureMolecule() {
        com.beldetia.noam.model.Molecule molecule = DefaultComponentFactory.INSTANCE.createEmptyMolecule("ns");
        molecule.setNature(MoleculeNature.NO_STRUCTURE);
        return molecule;
    }

    private boolean groupIsContracted(SuperatomSgroup group) {
        // Counts a superatom group as contracted if isContracted is true or its X state is 2 or 3.
        return group.isContracted()
                || group.getXState() == 3
                || group.getXState() == 2;
    }

    private void copyProperties(Molecule source, com.beldetia.noam.model.Molecule molecule) {
        // Each property key is copied as the string form given by MPropHandler into the document's
        // extra properties for the new molecule.
        for (String key : source.properties().getKeys()) {
            mediator.getNoamDocument().getExtraProperties(molecule)
                                    .add(key, MPropHandler.getPropertyString(source, key));
        }
    }
}
