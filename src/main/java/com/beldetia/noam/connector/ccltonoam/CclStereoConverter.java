/*
 * Turns the CIP stereo descriptors of an MDocument's main molecule into NOAM stereo objects and
 * appends them to the stereo chemistry of the ChemicalDocument given at construction. The CIP
 * calculator runs once per call, and each descriptor is sent to the handler for its type:
 * tetrahedral, cis/trans or axial. Each handler looks up the NOAM atoms and bonds through the
 * mediator, maps the CIP value to a NOAM configuration or rotation, and adds one stereo object, or
 * none if it returns early. The same document instance is returned, so repeated calls add to it.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.stereo.AllenicStereo;
import com.beldetia.noam.model.stereo.Configuration;
import com.beldetia.noam.model.stereo.DoubleBondStereo;
import com.beldetia.noam.model.stereo.Rotation;
import com.beldetia.noam.model.stereo.TetrahedralStereo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Responsible for converting CCL stereo representation to NOAM, based on CIP calculation.
 * Only molecules with dimension 0 are handled.
 */
final class CclStereoConverter implements Converter<MDocument, ChemicalDocument> {
    /**
     * Maps CCL atoms and bonds to their NOAM counterparts; every handler resolves atoms and bonds
     * only through this lookup.
     */
    private final CclConverterMediator mediator;
    /**
     * Stored by reference and returned from convert, so stereo objects land in the caller's
     * document.
     */
    private final ChemicalDocument noamDocument;

    CclStereoConverter(ChemicalDocument noamDocument, CclConverterMediator mediator) {
        this.noamDocument = noamDocument;
        this.mediator = mediator;
    }

    @Override
    public ChemicalDocument convert(MDocument source) {
        MoleculeGraph sourceMainMol = source.getMainMoleculeGraph();
        // A molecule whose dimension is not 0 gets no CIP calculation, and the document comes back
        // unchanged.
        if (sourceMainMol.getDim() != 0) {
            return noamDocument;
        }
        Collection<CIPStereoDescriptorIface> descriptors = CIPStereoCalculator.calculateCIPStereoDescriptors(
                sourceMainMol,
                true
        );

        // Descriptor types not named in the switch are skipped without adding anything.
        for (CIPStereoDescriptorIface descriptor : descriptors) {
            StereoActivePart[] stereoActiveParts = descriptor.getStereoActiveParts();
            switch (descriptor.getType()) {
                case TETRAHEDRAL:
                    handleTetrahedral(sourceMainMol, descriptor, stereoActiveParts);
                    break;
                case CISTRANS:
                    handleCisTrans(sourceMainMol, descriptor, stereoActiveParts);
                    break;
                case AXIAL:
                    handleAxial(sourceMainMol, descriptor, stereoActiveParts);
                    break;
            }
        }
        return noamDocument;
    }

    private void handleCisTrans(
            MoleculeGraph sourceMainMol,
            CIPStereoDescriptorIface descriptor,
            StereoActivePart[] stereoActiveParts
    ) {
        // Needs at least two active parts; the bond is the one joining their two active atoms.
        StereoActivePart start = stereoActiveParts[0];
        StereoActivePart end = stereoActiveParts[1];
        MolAtom startRef = sourceMainMol.getAtom(start.getStereoActiveAtom());
        MolAtom endRef = sourceMainMol.getAtom(end.getStereoActiveAtom());
        MolBond cclBond = startRef.getBondTo(endRef);
        Bond noamBond = mediator.get(cclBond);

        // Only the first ligand of each end serves as the reference pair. The configuration is
        // stated relative to this pair; for example, a Z value becomes CIS between these two
        // atoms.
        MolAtom cclStartLigand = sourceMainMol.getAtom(start.getLigands()[0]);
        MolAtom cclEndLigand = sourceMainMol.getAtom(end.getLigands()[0]);
        Atom noamStartLigand = mediator.get(cclStartLigand);
        Atom noamEndLigand = mediator.get(cclEndLigand);
        CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue cistrans =
                (CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue) descriptor.getStereoValue();
        final Configuration config;
        switch (cistrans) {
            case Z:
                config = Configuration.CIS;
                break;
            case E:
                config = Configuration.TRANS;
                break;
            default:
                config = Configuration.UNKNOWN;
                break;
        }
        DoubleBondStereo ctStereo = new DoubleBondStereo(
                noamBond,
                noamStartLigand,
                noamEndLigand,
                config
        );
        noamDocument.getStereoChemistry().add(ctStereo);
    }

    private void handleTetrahedral(
            MoleculeGraph sourceMainMol,
            CIPStereoDescriptorIface descriptor,
            StereoActivePart[] stereoActiveParts
    ) {
        if (sourceMainMol.getDim() != 0) {
            return;
        }
        // Only the first active part is read: its active atom becomes the centre and its ligands,
        // in their given order, the ligand list.
        Atom centralAtom = mediator.get(sourceMainMol.getAtom(stereoActiveParts[0].getStereoActiveAtom()));
        List<Atom> ligands = getLigandsFromActiveParts(sourceMainMol, stereoActiveParts[0]);
        CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue value =
                (CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue) descriptor.getStereoValue();
        final Rotation rotation;
        // Pseudo-asymmetric centres (r, s; as in ring cis/trans) turn their ranked ligands the
        // same way.
        switch (value) {
            case R:
            case r:
                rotation = Rotation.R;
                break;
            case S:
            case s:
                rotation = Rotation.S;
                break;
            // Any value other than R, r, S or s gives UNKNOWN.
            default:
                rotation = Rotation.UNKNOWN;
                break;
        }
        TetrahedralStereo tetrahedralStereo = new TetrahedralStereo(centralAtom, ligands, rotation);
        noamDocument.getStereoChemistry().add(tetrahedralStereo);
    }

    private void handleAxial(
            MoleculeGraph sourceMainMol,
            CIPStereoDescriptorIface descriptor,
            StereoActivePart[] stereoActiveParts
    ) {
        MolAtom activeAtom1 = sourceMainMol.getAtom(stereoActiveParts[0].getStereoActiveAtom());
        MolAtom activeAtom2 = sourceMainMol.getAtom(stereoActiveParts[1].getStereoActiveAtom());
        // The centre is a ligand shared by both active atoms; if several are shared, findAny may
        // return any one of them.
        Optional<MolAtom> centralMolAtom = Arrays.stream(activeAtom1.getLigands())
                .filter(x -> Arrays.asList(activeAtom2.getLigands()).contains(x)).findAny();
        if (centralMolAtom.isEmpty()) {
            return;
        }
        Atom centralAtom = mediator.get(centralMolAtom.get());
        // The mediator-mapped list is unmodifiable, so it is copied before the second part's
        // ligands are appended after the first part's ligands.
        List<Atom> ligands = new ArrayList<>(getLigandsFromActiveParts(sourceMainMol, stereoActiveParts[0]));
        ligands.addAll(getLigandsFromActiveParts(sourceMainMol, stereoActiveParts[1]));
        // With fewer than three ligands in total, no allenic stereo is added.
        if (ligands.size() < 3) {
            return;
        }
        CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue value =
                (CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue) descriptor.getStereoValue();
        final Rotation rotation;
        switch (value) {
            case M:
                rotation = Rotation.R;
                break;
            case P:
                rotation = Rotation.S;
                break;
            default:
                rotation = Rotation.UNKNOWN;
                break;
        }
        Rotation allenicRotation = rotation;
        // Parity is used only when the CIP value gave UNKNOWN and the parity is nonzero. Parity 1
        // gives R and any other nonzero parity gives S.
        int parity = sourceMainMol.getParity(sourceMainMol.indexOf(centralMolAtom.get()));
        if (rotation == Rotation.UNKNOWN && parity != 0) {
            if (parity == 1) {
                allenicRotation = Rotation.R;
            } else {
                allenicRotation = Rotation.S;
            }
        }
        AllenicStereo allenicStereo = new AllenicStereo(centralAtom, ligands, allenicRotation);
        noamDocument.getStereoChemistry().add(allenicStereo);
    }

    /**
     * Ligand order follows the part's ligand index array, and each index is resolved to a CCL atom
     * and then to its NOAM atom.
     */
    private List<Atom> getLigandsFromActiveParts(MoleculeGraph sourceMainMol, StereoActivePart stereoActivePart) {
        return Arrays.stream(stereoActivePart.getLigands())
                .mapToObj(sourceMainMol::getAtom)
                .map(mediator::get)
                .toList();
    }
}
