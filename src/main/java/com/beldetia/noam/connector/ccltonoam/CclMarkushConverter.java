/*
 * Builds a Markush structure from an R-group molecule in two passes over its R-groups. First the
 * root becomes the scaffold. A reaction root is converted whole, and each participant that holds
 * an R atom is tagged as a root; any other root becomes a single molecule tagged as the root. Each
 * R-group then becomes an RDefinition whose alternatives are its converted members. The second
 * pass adds RLogic entries, and it must run after every RDefinition exists, because a "then"
 * reference is resolved by looking up a definition by label. Every nested converter shares the one
 * mediator, so ids and object mappings stay consistent.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.markush.RLogic;

import java.util.List;

class CclMarkushConverter implements Converter<RgMolecule, MarkushStructure> {

    /**
     * Shared by every converter created here, so each member and participant is recorded in the
     * same mapping and id sequence.
     */
    private final CclConverterMediator mediator;

    CclMarkushConverter(CclConverterMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public MarkushStructure convert(RgMolecule source) {
        // A Markush structure without id gets the one the document converter gives.
        MarkushStructure convertedNoamMarkush = DefaultComponentFactory.INSTANCE.createEmptyMarkushStructure(
                source.getId() != null ? source.getId() : "rg");

        MarkushScaffold convertedScaffold;
        if (source.getRoot() instanceof RxnMolecule) {
            Reaction convertedReaction =
                    new CclReactionConverter(mediator).convert((RxnMolecule) source.getRoot());
            handleAllParticipantRoles((RxnMolecule) source.getRoot(), convertedReaction);
            convertedScaffold = convertedReaction;
        } else {
            Molecule convertedMolecule =
                    new CclMoleculeConverter(mediator).convert(source.getRoot());
            convertedMolecule.setMarkushRole(MarkushRole.RGROUP_ROOT);
            convertedScaffold = convertedMolecule;
        }
        convertedNoamMarkush.setScaffold(convertedScaffold);

        for (int i = 0; i < source.getRgroupCount(); i++) {
            // The display label is the key that the RLogic pass later uses to find this definition
            // again.
            RDefinition rDefinition = new RDefinition(source.getRgroupDisplayLabel(i));
            for (int j = 0; j < source.getRgroupMemberCount(i); j++) {
                CclMoleculeConverter memberCclMoleculeConverter =
                        new CclMoleculeConverter(mediator);
                // Each member is converted through a copy whose attach values have been rewritten
                // as attachment point atoms, not through the member as it is stored.
                Molecule convertedNoamMember = memberCclMoleculeConverter.convert(withAttachmentPointAtoms(source.getRgroupMember(i, j)));
                convertedNoamMember.setMarkushRole(MarkushRole.RDEFINITION_COMPONENT);
                rDefinition.addAlternative(convertedNoamMember);
            }
            convertedNoamMarkush.addRDefinition(rDefinition);
        }

        for (int i = 0; i < source.getRgroupCount(); i++) {
            // Keeps bits 16 to 30 of the R-logic value and shifts them down to give the referenced
            // group number. For example, 0x00030000 gives 3, which is looked up below as "R3"; 0
            // means there is no reference.
            int thenId = (source.getRlogic(i) & 0x7fff0000) >> 16;
            // An R-group gets an RLogic only if it has rest-H set, a non-empty occurrence range,
            // or a "then" reference; otherwise it gets none.
            if (source.isRestH(i) || !source.getRlogicRange(i).isEmpty() || thenId != 0) {
                RDefinition correspondingRDefinition = convertedNoamMarkush.getRDefinition(source.getRgroupDisplayLabel(i));
                // The two branches build the same RLogic, except that only this one links the
                // "then" definition.
                if (thenId != 0) {
                    RLogic rLogic = new RLogic.Builder(correspondingRDefinition)
                            .withOccurrenceCount(source.getRlogicRange(i))
                            .withRestH(source.isRestH(i))
                            .withThenRDefinition(convertedNoamMarkush.getRDefinition("R" + thenId))
                            .build();
                    addRLogicToConverted(convertedNoamMarkush, rLogic);
                } else {
                    RLogic rLogic = new RLogic.Builder(correspondingRDefinition)
                            .withOccurrenceCount(source.getRlogicRange(i))
                            .withRestH(source.isRestH(i))
                            .build();
                    addRLogicToConverted(convertedNoamMarkush, rLogic);
                }
            }
        }
        return convertedNoamMarkush;
    }

    /**
     * The member with its attachment points (the attach values of its atoms) as attachment point
     * atoms, the form the NOAM model holds them in.
     */
    private static beldetia.struc.Molecule withAttachmentPointAtoms(beldetia.struc.Molecule member) {
        // The attachment edits below are made on the result of cloneMoleculeWithDocument rather
        // than on member itself.
        beldetia.struc.Molecule m = member.cloneMoleculeWithDocument();
        for (MolAtom atom : m.getAtomArray()) {
            // Treats attach as bit flags, with bit 1 giving attachment point order 1 and bit 2
            // giving order 2. For example, attach 3 adds both points, each with a single bond,
            // while attach 0 adds none.
            for (int order = 1; order <= 2; order++) {
                if ((atom.getAttach() & order) != 0) {
                    atom.addRgroupAttachmentPoint(order, MolBond.SINGLE);
                }
            }
            // Clearing attach leaves each attachment point held in one form only.
            atom.setAttach(0);
        }
        return m;
    }

    private void addRLogicToConverted(MarkushStructure convertedNoamMarkush, RLogic rLogic) {
        convertedNoamMarkush.addRLogic(rLogic);
    }

    private void handleAllParticipantRoles(RxnMolecule cclReaction, Reaction noamReaction) {
        handleParticipantRoles(cclReaction.getReactants(), noamReaction.getReactants());
        handleParticipantRoles(cclReaction.getAgents(), noamReaction.getAgents());
        handleParticipantRoles(cclReaction.getProducts(), noamReaction.getProducts());
    }

    /**
     * Pairs the two collections by position, so noamParticipants must be in the same order as
     * cclParticipants and have no more entries; CclReactionConverter adds participants in array
     * order.
     */
    private void handleParticipantRoles(beldetia.struc.Molecule[] cclParticipants, List<Molecule> noamParticipants) {
        int i = 0;
        for (Molecule noamParticipant : noamParticipants) {
            if (RgMoleculeUtil.hasRAtom(cclParticipants[i++])) {
                noamParticipant.setMarkushRole(MarkushRole.RGROUP_ROOT);
            }
        }
    }
}
