package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnFatherSonConnection;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Molecule;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class to process Father Son Connection informations and sets ligand order for r-Atoms
 */
class LigandOrderCalculator {

    private static final Logger LOGGER = LoggerFactory.getLogger(LigandOrderCalculator.class);
    private final MarkushGenerator markushGenerator;

    /**
     * Constructor
     * @param markushGenerator source of the markush object to set ligand order
     */
    LigandOrderCalculator(MarkushGenerator markushGenerator) {
        this.markushGenerator = markushGenerator;
    }

    /**
     * Main method, processes father son connection table and sets ligand order of the found r-Atoms
     * @param fatherSonConnections the father son connections to apply
     */
    void calculate(List<VmnFatherSonConnection> fatherSonConnections) {
        // Each r-atom starts with an empty neighbour list that the connections fill in.
        List<LigandOrderInfo> ligandOrders = markushGenerator.getRAtomsInOrderWihoutNeighbours();

        // Any failure while matching connections abandons ligand orders for all r-atoms, not just
        // one.
        try {
            calculate(ligandOrders, fatherSonConnections);
        } catch (Exception e) {
            LOGGER.warn("Processing Father-Son-Connection table encountered a problem. No ligand order is set.", e);
            return;
        }

        // An order is applied only when the collected neighbours match the molecule's neighbours
        // exactly as a set.
        for (LigandOrderInfo ligandOrder : ligandOrders) {
            if (!ligandOrder.validateNeighbours()) {
                LOGGER.warn("Neighbours (in ligand-order) calculated for {} does not match its neighbours in the" +
                        "molecule. Ligand order is not set for this r-Atom.", ligandOrder.getrAtom());
                continue;
            }
            ligandOrder.applyNeighbourOrder();
        }
    }

    /**
     * Main calculation method
     * @param ligandOrders entry point list to collect all the r-Atoms (but without neighbours) to add neighbours to them
     * @param fatherSonConnections processes value to be added as neighbours
     */
    private void calculate(List<LigandOrderInfo> ligandOrders, List<VmnFatherSonConnection> fatherSonConnections) {
        // Connections are processed in list order, and that order becomes the ligand order of each
        // r-atom.
        for (VmnFatherSonConnection connection : fatherSonConnections) {
            // enough to collect on one side, the other side is for verification
            Atom neighbourCandidate = markushGenerator.getFatherAtomOf(connection);

            // The father atom is the candidate neighbour; the son side only narrows which r-atom
            // it belongs to.
            Optional<LigandOrderInfo> ligandOrder = findMatchingLigandOrderOf(connection, ligandOrders, neighbourCandidate);

            if (ligandOrder.isPresent()) {
                ligandOrder.get().addNeighbour(neighbourCandidate);
                continue;
            }

            LOGGER.warn("No suitable RAtom is founnd for father-son-connection (ns={}, ncs={}, nf={}, ncf={})." +
                    " {} is not added as neighbour to any r-Atom.",
                    connection.getNumberOfSon(), connection.getNumberOfConnectedAtomInSon(),
                    connection.getNumberOfFather(), connection.getNumberOfConnectedAtomInFather(),
                    neighbourCandidate);
        }
    }

    /**
     * Main method that decide if a father-son-connection matching with a Ligand order info
     * @param connection the father son information
     * @param ligandOrders the entrypoint list to find the possible ligand order information
     * @param neighbourCandidate this atom is hypothetically in the Ligand order of the suitable  LigandOrderInfo
     * @return the found LigandOrderInfo or an empty Optional if none of them fits
     */
    private Optional<LigandOrderInfo> findMatchingLigandOrderOf(VmnFatherSonConnection connection, List<LigandOrderInfo> ligandOrders, Atom neighbourCandidate) {
        // Candidates are r-atoms bonded to the father atom in the father molecule.
        Molecule molecule = markushGenerator.getFatherMoleculeOf(connection);
        Molecule rGroupMolecule = markushGenerator.getSonMoleculeOf(connection);
        Atom rGroupAttachmentPointNeighbour = markushGenerator.getSonAtomOf(connection);
        Set<Atom> rAtomCandidates = molecule
                .getNeighboursOf(neighbourCandidate)
                .stream()
                .filter(noamAtom -> AtomNature.R_ATOM == noamAtom.getNature())
                .collect(Collectors.toSet());
        // Attachment orders come from attachment points next to the son atom in the son molecule;
        // atoms without an order are dropped.
        Set<Integer> allowedAttachmentOrders = rGroupMolecule
                .getNeighboursOf(rGroupAttachmentPointNeighbour)
                .stream()
                .filter(noamAtom -> AtomNature.ATTACHMENT_POINT == noamAtom.getNature())
                .map(Atom::getRGroupAttachmentOrder)
                .flatMap(Optional::stream)
                .collect(Collectors.toSet());

        // The next neighbour of an r-atom takes position count+1, so it matches only if that
        // attachment order exists on the son side; the first such r-atom wins.
        return ligandOrders
                .stream()
                .filter(ligandOrderInfo -> rAtomCandidates.contains(ligandOrderInfo.getrAtom()))
                .filter(ligandOrderInfo -> allowedAttachmentOrders.contains(ligandOrderInfo.getNeighbourCount() + 1))
                .findFirst();
    }
}
