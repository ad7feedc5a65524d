/*
 * Converts a chemical document into the StructureDTO input of the native InChI service. generate
 * first merges the document through InChIInputSanitizer, then builds atom DTOs together with their
 * tetrahedral stereo, and afterwards bond DTOs together with their double-bond stereo. Atoms,
 * bonds and stereo descriptors collect in instance lists that generate clears at its start, so
 * calls to generate on one instance must not overlap.
 */
package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.inchi.connector.AtomDTO;
import com.beldetia.inchi.connector.BondDTO;
import com.beldetia.inchi.connector.BondType;
import com.beldetia.inchi.connector.StereoInfoDTO;
import com.beldetia.inchi.connector.StereoParity;
import com.beldetia.inchi.connector.StereoType;
import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.stereo.Configuration;
import com.beldetia.noam.model.stereo.DoubleBondStereo;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.model.stereo.TetrahedralStereo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class InChIInputGenerator {

    /**
     * Filled by processAtoms, one entry per atom visit, in the molecule's atom order.
     */
    private final List<AtomDTO> atoms = new ArrayList<>();
    private final List<BondDTO> bonds = new ArrayList<>();
    private final List<StereoInfoDTO> stereoInfos = new ArrayList<>();
    /**
     * Replacement DTOs keyed by model bond; sanitizeBonds fills it before any bond DTO is made,
     * and createBondDTO uses an entry here in place of one built from the bond type.
     */
    private final Map<Bond, BondDTO> replacerBondDTOs = new HashMap<>();

    /**
     * Id given to the next new atom DTO; it advances only when a DTO enters the atom map. For
     * example, if atom A (id 0) lists B as a ligand, B gets id 1 right away, and B's later visit
     * reuses that DTO.
     */
    private int atomIndex = 0;

    StructureDTO generate(ChemicalDocument document) {
        ChemicalDocument sanitizedDocument = new InChIInputSanitizer().sanitize(document);
        // Clearing every list and map and resetting the index lets one generator be reused for
        // consecutive documents.
        this.atoms.clear();
        this.bonds.clear();
        this.stereoInfos.clear();
        this.replacerBondDTOs.clear();
        this.atomIndex = 0;

        Map<Atom, AtomDTO> atomToDTOMap = new HashMap<>();
        // The sanitizer returns a single merged molecule, so reading only the first one covers
        // every atom kept.
        Molecule mol = sanitizedDocument.getMolecules().get(0);

        // Atoms must come before bonds, because bond DTOs and stereo descriptors look up their
        // atoms in atomToDTOMap.
        processAtoms(sanitizedDocument, atomToDTOMap, mol);
        processBonds(sanitizedDocument, mol, atomToDTOMap);

        return new StructureDTO(this.atoms, this.bonds, this.stereoInfos);
    }

    private void processAtoms(ChemicalDocument document, Map<Atom, AtomDTO> atomToDTOMap, Molecule mol) {
        mol.getAtoms().forEach(atom -> {
            // A DTO is built on every visit but kept only when the atom has no entry yet; an atom
            // created earlier as a stereo ligand reuses that DTO, and the new one is dropped
            // without advancing the index.
            AtomDTO atomDTO = createAtomDTO(atom);
            if (atomToDTOMap.containsKey(atom)) {
                atomDTO = atomToDTOMap.get(atom);
            } else {
                atomToDTOMap.put(atom, atomDTO);
                this.atomIndex++;
            }
            this.atoms.add(atomDTO);
            // Runs after the atom has been mapped, so the centre's own DTO is present when the
            // descriptor is built.
            processAtomStereo(document, atomToDTOMap, mol, atom);
        });

    }

    private void processAtomStereo(ChemicalDocument document, Map<Atom, AtomDTO> atomToDTOMap, Molecule mol, Atom atom) {
        Optional<TetrahedralStereo> tetrahedralStereo = document.getStereoChemistry().getTetrahedralStereo(atom);
        if (tetrahedralStereo.isPresent()) {
            List<Atom> neighbors = tetrahedralStereo.get().getLigands();
            List<AtomDTO> neighborDTOs = new ArrayList<>();
            if (neighbors.size() == 3) {
                // With three ligands, the center atom itself fills the fourth slot after them, as
                // the implicit neighbour (TetrahedralStereo's order).
                neighbors.add(atom);
            }
            // Ligands not yet visited get a DTO now with the current index; their later visit in
            // processAtoms reuses it, so each atom keeps one DTO.
            for (Atom neighbor : neighbors) {
                if (atomToDTOMap.containsKey(neighbor)) {
                    neighborDTOs.add(atomToDTOMap.get(neighbor));
                } else {
                    AtomDTO neighborDTO = createAtomDTO(neighbor);
                    atomToDTOMap.put(neighbor, neighborDTO);
                    neighborDTOs.add(atomToDTOMap.get(neighbor));
                    this.atomIndex++;
                }
            }
            // Rotation R gives EVEN, UNKNOWN gives UNKNOWN, and every other rotation gives ODD.
            StereoParity parity = StereoParity.ODD;
            if (tetrahedralStereo.get().getRotation() == Rotation.R) {
                parity = StereoParity.EVEN;
            }
            if (tetrahedralStereo.get().getRotation() == Rotation.UNKNOWN) {
                parity = StereoParity.UNKNOWN;
            }
            StereoInfoDTO stereoInfo = new StereoInfoDTO(atomToDTOMap.get(atom), parity, StereoType.TETRAHEDRAL,
                    neighborDTOs);
            this.stereoInfos.add(stereoInfo);
        }
    }

    private AtomDTO createAtomDTO(Atom atom) {
        // Missing coordinates become Point.ORIGO, and a missing isotope or charge becomes 0.
        Point location = atom.getLocation().orElse(Point.ORIGO);
        String label = atom.getSymbol();
        short isotopeValue = atom.getIsotope()
                .orElse(0)
                .shortValue();
        short radicalValue = getRadicalValue(atom);
        short chargeValue = atom.getCharge()
                .orElse(0)
                .shortValue();
        // The byte array holds the implicit hydrogen count first (-1 when absent) followed by
        // three zeros; the id is the current atomIndex, which callers advance only if they keep
        // the DTO.
        AtomDTO atomDTO = new AtomDTO(this.atomIndex, location.getX(), location.getY(),
                location.getZ(), label, isotopeValue, radicalValue, chargeValue, new byte[]{
                atom.getImplicitHydrogenCount()
                        .orElse(-1)
                        .byteValue(), 0, 0, 0});
        return atomDTO;
    }

    /**
     * DIVALENT_SINGLET and TRIVALENT map to 1; MONOVALENT, DIVALENT and TRIVALENT_DOUBLET map to
     * 2; DIVALENT_TRIPLET maps to 3; any other kind, or no radical, maps to 0.
     */
    private short getRadicalValue(Atom atom) {
        if (atom.getRadical()
                .isPresent()) {
            short s;
            switch (atom.getRadical()
                    .get()) {
                case MONOVALENT:
                    s = 2;
                    break;
                case DIVALENT:
                    s = 2;
                    break;
                case DIVALENT_SINGLET:
                    s = 1;
                    break;
                case DIVALENT_TRIPLET:
                    s = 3;
                    break;
                case TRIVALENT:
                    s = 1;
                    break;
                case TRIVALENT_DOUBLET:
                    s = 2;
                    break;
                default:
                    s = 0;
                    break;
            }
            return s;
        } else {
            return 0;
        }
    }

    private void processBonds(ChemicalDocument document, Molecule mol, Map<Atom, AtomDTO> atomToDTOMap) {
        // Runs before the loop so that createBondDTO already sees every wiggly and plain
        // double-bond replacement.
        sanitizeBonds(mol, atomToDTOMap);
        for (Bond bond : mol.getBonds()) {
            BondDTO bondDTO = createBondDTO(bond, atomToDTOMap);
            this.bonds.add(bondDTO);

            // Stereo is read from the sanitized document, which kept the double-bond stereo of
            // every bond it copied.
            processBondStereo(document, mol, atomToDTOMap, bond);
        }
    }

    private BondDTO createBondDTO(Bond bond, Map<Atom, AtomDTO> atomToDTOMap) {
        // A replacement from sanitizeBonds takes precedence; otherwise the DTO joins the mapped
        // end atoms with the translated type.
        BondDTO bondDTO = replacerBondDTOs.get(bond);
        if (bondDTO == null) {
            BondType inchiType = getInchiBondType(bond);
            bondDTO = new BondDTO(atomToDTOMap.get(bond.getStart()), atomToDTOMap.get(bond.getEnd()), inchiType);
        }
        return bondDTO;
    }

    /**
     * For each cis-or-trans (or unspecified) double bond, an adjacent single bond is turned into
     * a wiggly bond and the double bond itself into a plain double bond.
     *
     * @param molecule the molecule whose bonds are checked
     * @param atomToDTOMap the atom DTOs of the molecule's atoms
     */
    private void sanitizeBonds(Molecule molecule, Map<Atom, AtomDTO> atomToDTOMap) {
        molecule.getBonds()
                .stream()
                .filter(bond -> bond.getType() == com.beldetia.noam.model.BondType.CIS_OR_TRANS
                        || bond.getType() == com.beldetia.noam.model.BondType.CIS_TRANS_OR_UNSPECIFIED)
                .forEach(bond -> sanitizeCisOrTrans(bond, molecule, atomToDTOMap));
    }

    /**
     * The three double-bond kinds become DOUBLE, AROMATIC becomes ALTERN, the wedge types keep
     * their names, and every other type falls back to SINGLE.
     */
    private BondType getInchiBondType(Bond bond) {
        BondType type;
        switch (bond.getType()) {
            case CIS_TRANS_OR_UNSPECIFIED:
            case CIS_OR_TRANS:
            case DOUBLE:
                type = BondType.DOUBLE;
                break;
            case TRIPLE:
                type = BondType.TRIPLE;
                break;
            case AROMATIC:
                type = BondType.ALTERN;
                break;
            case UP:
                type = BondType.UP;
                break;
            case DOWN:
                type = BondType.DOWN;
                break;
            case UP_OR_DOWN:
                type = BondType.UP_OR_DOWN;
                break;
            default:
                type = BondType.SINGLE;
                break;
        }
        return type;
    }

    private void sanitizeCisOrTrans(Bond cisOrTransBond, Molecule mol, Map<Atom, AtomDTO> atomToDTOMap) {
        assert cisOrTransBond.getType() == com.beldetia.noam.model.BondType.CIS_OR_TRANS
                || cisOrTransBond.getType() == com.beldetia.noam.model.BondType.CIS_TRANS_OR_UNSPECIFIED;

        // The end atom is tried only when the start atom has no single-bonded neighbour. If
        // neither end has one, no replacement is made and getInchiBondType later exports the bond
        // as DOUBLE.
        if (!mapSingleToWiggly(cisOrTransBond.getStart(), cisOrTransBond, mol, atomToDTOMap)) {
            mapSingleToWiggly(cisOrTransBond.getEnd(), cisOrTransBond, mol, atomToDTOMap);
        }
    }

    /**
     * Replaces the first single bond found at the given end point of a cis-or-trans bond with a wiggly bond,
     * and the cis-or-trans bond with a plain double bond.
     *
     * @param endPoint an end atom of the cis-or-trans bond
     * @param cisOrTransBond the cis-or-trans bond
     * @param mol the molecule containing the bond
     * @param atomToDTOMap the atom DTOs of the molecule's atoms
     * @return whether a single bond was found and replaced
     */
    private boolean mapSingleToWiggly(Atom endPoint, Bond cisOrTransBond, Molecule mol, Map<Atom, AtomDTO> atomToDTOMap) {
        // Neighbours are checked in getNeighboursOf order and the first single bond wins; the
        // cis-or-trans bond itself is never picked, because its type is not SINGLE.
        for (Atom neighbour : mol.getNeighboursOf(endPoint)) {
            // Each neighbour is expected to share a bond with the end point; if none is found, the
            // call fails with IllegalStateException.
            Bond neighbourBond = mol.getBondOf(neighbour, endPoint)
                    .orElseThrow(IllegalStateException::new);
            if (neighbourBond.getType() == com.beldetia.noam.model.BondType.SINGLE) {
                // The wiggly DTO always starts at the end point, whatever the direction of the
                // model bond.
                BondDTO wigglyBondDTO = new BondDTO(atomToDTOMap.get(endPoint), atomToDTOMap.get(neighbour),
                        BondType.UP_OR_DOWN);
                replacerBondDTOs.put(neighbourBond, wigglyBondDTO);
                BondDTO doubleBondDTO = new BondDTO(atomToDTOMap.get(cisOrTransBond.getStart()),
                        atomToDTOMap.get(cisOrTransBond.getEnd()), BondType.DOUBLE);
                replacerBondDTOs.put(cisOrTransBond, doubleBondDTO);
                return true;
            }
        }
        return false;
    }

    private void processBondStereo(ChemicalDocument document, Molecule mol, Map<Atom, AtomDTO> atomToDTOMap, Bond bond) {
        Optional<DoubleBondStereo> doubleBondStereo = document.getStereoChemistry()
                .getDoubleBondStereo(bond);
        if (doubleBondStereo.isPresent()) {
            DoubleBondStereo stereoConfig = doubleBondStereo.get();
            //neighbors of the stereo center and the stereo center itself
            //ordered as: stereo-ligand1, stereoCenter1,stereoCenter2, stereo-ligand2
            List<AtomDTO> neighborDTOs = new ArrayList<>();
            neighborDTOs.add(atomToDTOMap.get(stereoConfig.getStartLigand()));
            neighborDTOs.add(atomToDTOMap.get(bond.getStart()));
            neighborDTOs.add(atomToDTOMap.get(bond.getEnd()));
            neighborDTOs.add(atomToDTOMap.get(stereoConfig.getEndLigand()));

            // CIS gives ODD, TRANS gives EVEN, and any other configuration stays UNKNOWN.
            StereoParity parity = StereoParity.UNKNOWN;
            if (stereoConfig.getConfiguration() == Configuration.CIS) {
                parity = StereoParity.ODD;
            }
            if (stereoConfig.getConfiguration() == Configuration.TRANS) {
                parity = StereoParity.EVEN;
            }
            // Double-bond descriptors have no central atom; the four-atom list built above
            // identifies the bond.
            StereoInfoDTO stereoInfo = new StereoInfoDTO(null, parity, StereoType.DOUBLE_BOND, neighborDTOs);
            this.stereoInfos.add(stereoInfo);
        }
    }
}
