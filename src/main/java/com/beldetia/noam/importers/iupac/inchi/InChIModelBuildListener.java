/*
 * Builds the in-memory chemical model from a parsed InChI or RInChI text by passing the text to an
 * InChI service and translating the structures it returns. While the tree is walked, any reaction
 * text and reaction auxiliary text are recorded. exitInchiFile then restores either a reaction,
 * whose reactants, agents and products are each converted to a molecule, or a single molecule
 * named m0. Each conversion adds atoms, then bonds, then stereo descriptors, because later steps
 * find atoms by the reference ids a<index> given at creation. Stereo descriptors are added to the
 * document's stereochemistry collection, not to the molecule.
 */
package com.beldetia.noam.importers.iupac.inchi;

import com.beldetia.inchi.connector.AtomDTO;
import com.beldetia.inchi.connector.BondDTO;
import com.beldetia.inchi.connector.InChIService;
import com.beldetia.inchi.connector.InChIServiceException;
import com.beldetia.inchi.connector.ReactionDTO;
import com.beldetia.inchi.connector.ReactionDirection;
import com.beldetia.inchi.connector.StereoInfoDTO;
import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.noam.generative.grammars.InChIParser;
import com.beldetia.noam.generative.grammars.InChIParserBaseListener;
import com.beldetia.noam.importers.exceptions.ModelBuildException;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.stereo.AllenicStereo;
import com.beldetia.noam.model.stereo.Configuration;
import com.beldetia.noam.model.stereo.DoubleBondStereo;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.model.stereo.TetrahedralStereo;
import com.beldetia.noam.tools.geom.PointFactory;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;

import java.util.List;
import java.util.Optional;

class InChIModelBuildListener extends InChIParserBaseListener {

    /**
     * Shared by every listener built with the three-argument constructor.
     */
    private static final InChIService INCHI_SERVICE = new InChIService();

    private static final String ZZ_ATOM_LABEL = "Zz";

    // Isotopic masses within 100 of this value are stored as a shift relative to the element's
    // atomic weight, so 9999 means one below it
    private static final int NATIVE_ISOTOPIC_SHIFT = 10_000;

    private final InChIService inchiService;
    private final ElementEnumValueProvider elementEnumValueProvider;
    private final ComponentFactory componentFactory;
    private final ChemicalDocument document;

    /**
     * Stays empty unless a reaction part was parsed, and exitInchiFile uses that to choose between
     * restoring a reaction and restoring one molecule.
     */
    private String rinchi = "";
    private String rauxinfo = "";
    /**
     * Finds atoms in a molecule by reference id; every lookup in this class depends on createAtom
     * naming atoms a<index>.
     */
    private ModelElementFinder finder = new ModelElementFinder();

    InChIModelBuildListener(final ChemicalDocument document, final String options, final ComponentFactory componentFactory) {
        this(document, options, componentFactory, INCHI_SERVICE, new ElementEnumValueProvider());
    }

    /**
     * Takes the service and the element lookup from the caller instead of the defaults.
     */
    InChIModelBuildListener(final ChemicalDocument document, final String options, final ComponentFactory componentFactory, final InChIService inchiService, final ElementEnumValueProvider elementEnumValueProvider) {
        this.componentFactory = componentFactory;
        this.document = document;
        this.inchiService = inchiService;
        this.elementEnumValueProvider = elementEnumValueProvider;
    }

    /**
     * Clears the reaction texts at the start of each file, so a listener walked over a second file
     * does not reuse the first file's reaction.
     */
    @Override
    public void enterInchiFile(final InChIParser.InchiFileContext ctx) {
        this.rinchi = "";
        this.rauxinfo = "";
    }

    /**
     * ANTLR fires the exits of child rules before the enclosing exitInchiFile, so these fields are
     * filled in when it runs.
     */
    @Override
    public void exitRinchi(final InChIParser.RinchiContext ctx) {
        this.rinchi = ctx.getText();
    }

    @Override
    public void exitRauxInfo(final InChIParser.RauxInfoContext ctx) {
        this.rauxinfo = ctx.getText();
    }

    @Override
    public void exitInchiFile(final InChIParser.InchiFileContext ctx) {
        try {
            final String input = ctx.getText();

            // A non-empty reaction text selects reaction restoration; otherwise the whole file
            // text is sent to the service as a single InChI.
            if (!this.rinchi.isEmpty()) {
                final Reaction reaction = this.componentFactory.createEmptyReaction("r0");
                this.document.addReaction(reaction);

                // A trailing equilibrium direction is passed to the service as forward
                // and the equilibrium is restored on the reaction afterwards.
                boolean equilibrium = false;
                // For example, a text ending in "/d" is sent with "/d+" in its place, and the flag
                // records that an equilibrium was asked for.
                if (this.rinchi.endsWith("/d")) {
                    this.rinchi = this.rinchi.replace("/d", "/d+");
                    equilibrium = true;
                }

                final ReactionDTO serviceResult = inchiService.restoreStructureFromRInChI(this.rinchi, this.rauxinfo);

                // Molecule ids come from each DTO's position in its list, giving r0, r1 and so on
                // for reactants, a0 and so on for agents, and p0 and so on for products.
                serviceResult.getReactants().forEach(x -> reaction.addReactant(
                        createMoleculeFromStructureDTO("r" + serviceResult.getReactants().indexOf(x), x)));
                serviceResult.getAgents().forEach(x -> reaction.addAgent(
                        createMoleculeFromStructureDTO("a" + serviceResult.getAgents().indexOf(x), x)));
                serviceResult.getProducts().forEach(x -> reaction.addProduct(
                        createMoleculeFromStructureDTO("p" + serviceResult.getProducts().indexOf(x), x)));

                // The local equilibrium flag wins over any direction the service reports, and any
                // direction other than equilibrium or backward becomes forward.
                if (equilibrium || serviceResult.getDirection() == ReactionDirection.EQUILIBRIUM) {
                    reaction.setDirection(com.beldetia.noam.model.ReactionDirection.EQUILIBRIUM);
                } else if (serviceResult.getDirection() == ReactionDirection.BACKWARD) {
                    reaction.setDirection(com.beldetia.noam.model.ReactionDirection.BACKWARD);
                } else {
                    reaction.setDirection(com.beldetia.noam.model.ReactionDirection.FORWARD);
                }
            } else {
                final StructureDTO serviceResult = inchiService.restoreStructureFromInChI(input);

                final Molecule molecule = createMoleculeFromStructureDTO("m0", serviceResult);
                this.document.addMolecule(molecule);

                // Only the single-molecule path checks for "/s1", which raises the molecule from
                // UNKNOWN to ABSOLUTE; molecules in a reaction stay UNKNOWN.
                if (input.contains("/s1")) {
                    molecule.setChiralityInterpretation(ChiralityInterpretation.ABSOLUTE);
                }
            }
        } catch (InChIServiceException e) {
            // Service failures come out as the unchecked ModelBuildException with the cause kept,
            // since this overriding listener method declares no checked exceptions.
            throw new ModelBuildException("InChI to Structure restoration failed", e);
        }
    }

    /**
     * Atoms must be added before bonds, because createBond looks up both ends by id and throws
     * IllegalStateException if one is missing. Stereo comes last because it needs the atoms and,
     * for double bonds, the bond between them.
     */
    private Molecule createMoleculeFromStructureDTO(final String referenceId, final StructureDTO structure) {
        final Molecule mol = componentFactory.createEmptyMolecule(referenceId);

        mol.setChiralityInterpretation(ChiralityInterpretation.UNKNOWN);

        // Atoms
        structure.getAtoms().stream().forEach(x -> createAtom(componentFactory, x, mol));

        // Bonds
        structure.getBonds().stream().forEach(x -> mol.addBond(createBond(componentFactory, mol, x)));

        // Stereo info
        processStereoInfo(structure, mol);

        return mol;
    }


    /**
     * Sends each stereo descriptor to a handler by its type; descriptor types other than the three
     * listed are ignored.
     */
    private void processStereoInfo(final StructureDTO structure, final Molecule mol) {
        for (final var stereoInfo : structure.getStereoInfos()) {
            final var centralAtom = stereoInfo.getCentralAtom();

            switch (stereoInfo.getType()) {
                case DOUBLE_BOND -> handleDoubleBondStereo(mol, stereoInfo);
                case TETRAHEDRAL -> handleTetrahedral(mol, stereoInfo, centralAtom);
                case ALLENE -> handleAllene(mol, stereoInfo, centralAtom);
                default -> { }
            }
        }

    }

    /**
     * Records an allenic descriptor only when the central atom is found. Neighbours that cannot be
     * found are left out, so the list can be shorter than the one from the service.
     */
    private void handleAllene(final Molecule mol, final StereoInfoDTO stereoInfo, final Optional<AtomDTO> centralAtom) {
        if (centralAtom.isPresent()) {
            Optional<Atom> atom = finder.findAtom(mol, "a" + centralAtom.get().getIndex());

            if (atom.isPresent()) {
                final List<Atom> neighbors = stereoInfo.getNeighbors().stream()
                        .map(x -> finder.findAtom(mol, "a" + x.getIndex()))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .toList();

                final AllenicStereo stereo = new AllenicStereo(atom.get(), neighbors, translateParity(stereoInfo, atom.get()));
                this.document.getStereoChemistry().add(stereo);
            }
        }
    }

    /**
     * Uses the same lookups as handleAllene but records a tetrahedral centre.
     */
    private void handleTetrahedral(final Molecule mol, final StereoInfoDTO stereoInfo, final Optional<AtomDTO> centralAtom) {
        if (centralAtom.isPresent()) {
            Optional<Atom> atom = finder.findAtom(mol, "a" + centralAtom.get().getIndex());

            if (atom.isPresent()) {
                final List<Atom> neighbors = stereoInfo.getNeighbors().stream()
                        .map(x -> finder.findAtom(mol, "a" + x.getIndex()))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .toList();

                final TetrahedralStereo stereo = new TetrahedralStereo(atom.get(), neighbors, translateParity(stereoInfo, atom.get()));
                this.document.getStereoChemistry().add(stereo);
            }
        }
    }

    /**
     * Reads the first four neighbours, and get throws if there are fewer. n1 and n2 must be joined
     * by a bond, while n0 and n3 are the two end atoms whose relation is stored.
     */
    private void handleDoubleBondStereo(final Molecule mol, final StereoInfoDTO stereoInfo) {
        final AtomDTO n0 = stereoInfo.getNeighbors().get(0);
        final AtomDTO n1 = stereoInfo.getNeighbors().get(1);
        final AtomDTO n2 = stereoInfo.getNeighbors().get(2);
        final AtomDTO n3 = stereoInfo.getNeighbors().get(3);

        final Optional<Atom> a0 = finder.findAtom(mol, "a" + n0.getIndex());
        final Optional<Atom> a1 = finder.findAtom(mol, "a" + n1.getIndex());
        final Optional<Atom> a2 = finder.findAtom(mol, "a" + n2.getIndex());
        final Optional<Atom> a3 = finder.findAtom(mol, "a" + n3.getIndex());

        // Nothing is recorded unless all four atoms and the bond between a1 and a2 exist.
        if (a0.isPresent() && a1.isPresent() && a2.isPresent() && a3.isPresent()) {
            final Optional<Bond> bond = mol.getBondOf(a1.get(), a2.get());
            if (bond.isPresent()) {

                Configuration conf = Configuration.UNKNOWN;

                // EVEN parity is read as TRANS and ODD parity as CIS; any other parity stays
                // UNKNOWN.
                switch (stereoInfo.getParity()) {
                    case EVEN -> conf = Configuration.TRANS;
                    case ODD -> conf = Configuration.CIS;
                    default -> conf = Configuration.UNKNOWN;
                }

                final DoubleBondStereo doubleBondSereo = new DoubleBondStereo(bond.get(), a0.get(), a3.get(), conf);
                this.document.getStereoChemistry().add(doubleBondSereo);
            }
        }
    }

    /**
     * Maps EVEN parity to R, ODD parity to S, and any other parity to UNKNOWN.
     */
    private Rotation translateParity(StereoInfoDTO stereoInfo, Atom atom) {
        Rotation r = switch (stereoInfo.getParity()) {
            case EVEN -> Rotation.R;
            case ODD -> Rotation.S;
            default -> Rotation.UNKNOWN;
        };
        return r;
    }

    /**
     * Creates the atom a<index> and then attaches, by single bonds, as many H, D and T atoms as
     * its explicit hydrogen counts give.
     */
    private void createAtom(final ComponentFactory componentFactory, final AtomDTO atomDTO, final Molecule mol) {
        final Element element;
        // The service's Zz label marks a pseudo atom, so it skips the symbol lookup and gets Zz
        // back as its alias once the atom is added.
        if (atomDTO.getElement().equals(ZZ_ATOM_LABEL)) {
            element = ElementEnum.PSEUDO_ATOM;
        } else {
            element = elementEnumValueProvider.getElementForSymbol(atomDTO.getElement());
        }

        final Atom atom = componentFactory.createAtom("a" + atomDTO.getIndex(), element);

        final Point point = new PointFactory().create(atomDTO.getX(), atomDTO.getY(), atomDTO.getZ());
        atom.setLocation(point);

        atom.setCharge((int) atomDTO.getCharge());

        // For example, for carbon, whose weight rounds to 12, a stored 10001 becomes 10001 - 10000
        // + 12 = 13, while a value of 9900 or below is kept as it is.
        int isotopicMass = atomDTO.getIsotopicMass();
        if (isotopicMass > NATIVE_ISOTOPIC_SHIFT - 100) {
            isotopicMass = isotopicMass - NATIVE_ISOTOPIC_SHIFT + ((int) Math.round(element.getAtomicWeight()));
        }

        // Index 0 of the hydrogen counts is the implicit count and is used only when it is not
        // negative; indexes 1 to 3 are the explicit H, D and T counts handled below.
        if (0 <= atomDTO.getHydrogenCounts()[0]) {
            atom.setImplicitHydrogenCount(atomDTO.getHydrogenCounts()[0]);
        }

        // A mass of zero or below leaves the isotope unset.
        if (0 < isotopicMass) {
            atom.setIsotope(isotopicMass);
        }

        // Radical codes 1, 2 and 3 map to singlet, monovalent and triplet; any other code leaves
        // the atom with no radical set.
        switch (atomDTO.getRadical()) {
            case 1 -> atom.setRadical(RadicalCenter.DIVALENT_SINGLET);
            case 2 -> atom.setRadical(RadicalCenter.MONOVALENT);
            case 3 -> atom.setRadical(RadicalCenter.DIVALENT_TRIPLET);
        }

        mol.addAtom(atom);

        if (atom.getElement() == ElementEnum.PSEUDO_ATOM) {
            atom.setAlias(ZZ_ATOM_LABEL);
        }

        // Each explicit hydrogen gets the id a<index>h<i>, and its bond gets both atom ids joined,
        // so a3 and a3h0 give the bond a3a3h0.
        final byte protonCount = atomDTO.getHydrogenCounts()[1];
        if (0 <= protonCount) {
            for (int i = 0; i < protonCount; i++) {
                final Atom h = componentFactory.createAtom("a" + atomDTO.getIndex() + "h" + i, ElementEnum.HYDROGEN);
                mol.addAtom(h);
                mol.addBond(componentFactory.createBond(atom.getReferenceId() + h.getReferenceId(), atom, h,
                        BondType.SINGLE));
            }
        }

        // Deuterium uses the same id scheme with d, for example a3d0.
        final byte deuteriumCount = atomDTO.getHydrogenCounts()[2];
        if (0 <= deuteriumCount) {
            for (int i = 0; i < deuteriumCount; i++) {
                final Atom d = componentFactory.createAtom("a" + atomDTO.getIndex() + "d" + i, ElementEnum.DEUTERIUM);
                mol.addAtom(d);
                mol.addBond(componentFactory.createBond(atom.getReferenceId() + d.getReferenceId(), atom, d,
                        BondType.SINGLE));
            }
        }

        // Tritium uses the same id scheme with t, for example a3t0.
        final byte tritiumCount = atomDTO.getHydrogenCounts()[3];
        if (0 <= tritiumCount) {
            for (int i = 0; i < tritiumCount; i++) {
                final Atom t = componentFactory.createAtom("a" + atomDTO.getIndex() + "t" + i, ElementEnum.TRITIUM);
                mol.addAtom(t);
                mol.addBond(componentFactory.createBond(atom.getReferenceId() + t.getReferenceId(), atom, t,
                        BondType.SINGLE));
            }
        }
    }

    private Bond createBond(final ComponentFactory componentFactory, final Molecule molecule, final BondDTO bondDTO) {
        // The bond id is b<start>-<end>, for example b1-2.
        final String referenceId = "b" + bondDTO.getStart().getIndex() + "-" + bondDTO.getEnd().getIndex();

        final Optional<Atom> start = finder.findAtom(molecule, "a" + bondDTO.getStart().getIndex());
        final Optional<Atom> end = finder.findAtom(molecule, "a" + bondDTO.getEnd().getIndex());

        // Both end atoms must already be in the molecule, which holds because
        // createMoleculeFromStructureDTO adds all atoms first.
        if (start.isEmpty() || end.isEmpty()) {
            throw new IllegalStateException("Bond atoms not added yet.");
        }

        final BondType translatedBondType = translateBondType(bondDTO.getType());

        return componentFactory.createBond(referenceId, start.get(), end.get(), translatedBondType);
    }

    /**
     * ALTERN becomes AROMATIC, and any type not listed falls back to SINGLE.
     */
    private BondType translateBondType(com.beldetia.inchi.connector.BondType type) {
        BondType bondType = switch (type) {
            case DOUBLE -> BondType.DOUBLE;
            case TRIPLE -> BondType.TRIPLE;
            case ALTERN -> BondType.AROMATIC;
            case DOWN -> BondType.DOWN;
            case UP -> BondType.UP;
            case UP_OR_DOWN -> BondType.UP_OR_DOWN;
            default -> BondType.SINGLE;
        };

        return bondType;
    }

}
