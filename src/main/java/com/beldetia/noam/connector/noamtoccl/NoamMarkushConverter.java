package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.markush.RLogic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to convert Noam {@link MarkushStructure} into CCL {@link RgMolecule}.
 *
 */
class NoamMarkushConverter implements Converter<MarkushStructure, RgMolecule> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoamMarkushConverter.class);

    private final Mediator mediator;

    NoamMarkushConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    /**
     * Converts a {@link MarkushStructure} to a beldetia's {@link RgMolecule}.
     *
     * If during a conversion beldetia based artifacts fail to be constructed, the conversion is cancelled and
     * method will return with an empty markush-structure. LOGs more detailed information.
     *
     * @see RgMolecule
     * @see MarkushStructure
     */
    @Override
    public RgMolecule convert(MarkushStructure noamMarkush) {
        RgMolecule cclMarkush = new RgMolecule();
        cclMarkush.setName(noamMarkush.getReferenceId());
        cclMarkush.setId(noamMarkush.getReferenceId());

        // Without a root the result is an RgMolecule carrying only the name and id.
        Molecule root = determineRoot(noamMarkush);
        if (null == root) {
            return cclMarkush;
        }
        cclMarkush.setRoot(root);

        // Ids must exist before definitions and logic are added, since both look names up in this
        // map.
        final Map<String, Integer> namesToIds = mapGroupIdS(noamMarkush);

        boolean definitionsConverted = noamMarkush.getRDefinitionNames()
                .stream()
                .map(noamMarkush::getRDefinition)
                .sorted((x, y) -> x.getName().compareTo(y.getName()))
                .allMatch(rDefinition -> addRDefinition(cclMarkush, rDefinition, namesToIds));
        if (!definitionsConverted) {
            RgMolecule emptyMarkush = new RgMolecule();
            emptyMarkush.setName(noamMarkush.getReferenceId());
            emptyMarkush.setId(noamMarkush.getReferenceId());
            return emptyMarkush;
        }

        noamMarkush.getRLogics()
                .forEach(rLogic -> addRLogic(cclMarkush, rLogic, namesToIds));

        // Blank R-atom references get ids above every id already in the map.
        addIdToRAtomsWithoutRDefinitions(cclMarkush, namesToIds);

        // R-atoms get their group ids last so every name used on them is present in the map.
        mediator.mappedNoamAtoms()
                .filter(noamAtom -> AtomNature.R_ATOM == noamAtom.getNature())
                .forEach(noamAtom -> maintainRAtoms(noamAtom, noamMarkush.getScaffold(), namesToIds));

        return cclMarkush;
    }

    /**
     * Create a mapping between rRefNames and integers, which will be the new id-space of the {@link RgMolecule}
     * We map names to ids, because on NOAM side the RDefinitions are entities from their own,
     * meanwhile their rRefname will be stored on the Rgroup-atoms.
     *
     * Names whose part after the first character is a number keep that number as id, all other names get
     * consecutive ids above the highest such number.
     *
     */
    private Map<String, Integer> mapGroupIdS(MarkushStructure noamMarkush) {
        Map<String, Integer> namesToIds = new HashMap<>();
        List<String> unmapped = new ArrayList<>();
        // Names are sorted before ids are assigned, so unnumbered names get ids in alphabetical
        // order.
        Stream.concat(getRGroupIdsFromRAtoms(), noamMarkush.getRDefinitionNames().stream())
                .filter(rgRoupRef -> !rgRoupRef.isBlank())
                .distinct()
                .sorted(String::compareTo)
                .forEach(rGroupRef -> extractId(rGroupRef).ifPresentOrElse(id -> namesToIds.put(rGroupRef, id),
                        () -> unmapped.add(rGroupRef)));
        // If no name yields a number, generated ids start at 1; with R1 and R7 present, an
        // unnumbered name gets 8.
        int max = namesToIds.values()
                .stream()
                .max(Comparator.naturalOrder())
                .orElse(0);
        AtomicInteger idGenerator = new AtomicInteger(max + 1);

        unmapped.forEach(rGroupRef -> namesToIds.put(rGroupRef, idGenerator.getAndIncrement()));
        return namesToIds;
    }

    private Stream<String> getRGroupIdsFromRAtoms() {
        return mediator.mappedNoamAtoms()
                .filter(noamAtom -> AtomNature.R_ATOM == noamAtom.getNature())
                .map(Atom::getRGroupRef)
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    private Optional<Integer> extractId(String rGroupRef) {
        try {
            // The first character is skipped, so "R12" gives 12; a single-character name gives an
            // empty string, which fails parsing and is logged.
            Integer id = Integer.parseInt(rGroupRef.substring(1));
            return Optional.of(id);
        } catch (NumberFormatException e) {
            LOGGER.warn("Id extraction from rGroupRef {} failed", rGroupRef);
            return Optional.empty();
        }
    }

    private void addIdToRAtomsWithoutRDefinitions(RgMolecule rgMolecule, Map<String, Integer> namesToIds) {

        // Ids start one above the highest id already assigned to any name.
        AtomicInteger nextUnusedId = new AtomicInteger(namesToIds.values()
                .stream()
                .max(Comparator.naturalOrder())
                .orElse(0) + 1);

        mediator.mappedNoamAtoms()
                .filter(noamAtom -> AtomNature.R_ATOM == noamAtom.getNature())
                .map(Atom::getRGroupRef)
                .map(optString -> optString.orElse(""))
                .distinct()
                .filter(rGroupRef -> !namesToIds.containsKey(rGroupRef))
                .forEach(rGroupRef -> namesToIds.put(rGroupRef, nextUnusedId.getAndIncrement()));
    }

    /**
     * Sets the R-group reference (see {@link MolAtom#setRgroup(int)}) and the ligand order (see
     * {@link MolAtom#setLigandOrder(int, MolAtom)}) of the converted R-atom.
     */
    private void maintainRAtoms(Atom noamAtom, MarkushScaffold scaffold, Map<String, Integer> namesToIds) {
        MolAtom cclAtom = mediator.map(noamAtom);
        // The map holds every R-atom reference by now, including the empty one, so the lookup is
        // not expected to miss.
        cclAtom.setRgroup(namesToIds.get(noamAtom.getRGroupRef().orElse("")));
        maintainLigandOrder(noamAtom, cclAtom, scaffold);
    }

    /**
     * Copies the ligand order of the atom's neighbours when the scaffold is a molecule.
     */
    private void maintainLigandOrder(Atom noamAtom, MolAtom cclAtom, MarkushScaffold scaffold) {
        if (scaffold instanceof com.beldetia.noam.model.Molecule) {
            var moleculeScaffold = (com.beldetia.noam.model.Molecule) scaffold;
            List<Atom> neighborsInLigandOrder = moleculeScaffold.getNeighboursInLigandOrderOf(noamAtom);
            // Ligand order positions are numbered from 1.
            int ligandOrder = 1;
            for (Atom neighbor : neighborsInLigandOrder) {
                cclAtom.setLigandOrder(ligandOrder++, mediator.map(neighbor));
            }
        }
    }

    /**
     * Determines and converts the root of a CCL {@link RgMolecule} based on the scaffold of the NOAM
     * {@link MarkushStructure}.
     * When it is a {@link com.beldetia.noam.model.Molecule} it uses the mediator to get/convert the
     * {@link beldetia.struc.Molecule} (as it is the root for a {@link MarkushStructure}).
     * In case of an available reaction scaffold, it is converted by the mediator.
     * Returns null in case of errors.
     * @param source The {@link MarkushStructure} the rgMolecule is created for.
     * @return the determined root, or null in case of errors.
     */
    private Molecule determineRoot(MarkushStructure source) {
        MarkushScaffold scaffold = source.getScaffold();
        if (null == scaffold) {
            LOGGER.warn("No root for markush-structure (refId={}). Converting it to be an empty markush-structure.",
                    source.getReferenceId());
            return null;
        }
        if (scaffold instanceof Reaction) {
            Reaction reactionScaffold = (Reaction) scaffold;
            // A reaction scaffold result is returned without the null check applied to molecule
            // scaffolds.
            return mediator.get(reactionScaffold);
        } else if (scaffold instanceof com.beldetia.noam.model.Molecule) {
            com.beldetia.noam.model.Molecule moleculeScaffold = (com.beldetia.noam.model.Molecule) scaffold;
            Molecule result = mediator.get(moleculeScaffold);
            if (null == result) {
                LOGGER.warn("Cannot convert root molecule (refId={}) of markush-structure (refId={})."
                        + " Converting the whole structure to be an empty markush.",
                        scaffold.getReferenceId(), source.getReferenceId());
                return null;
            }
            return result;
        } else {
            LOGGER.error("MarkushScaffold should either be a Reaction or a Molecule."
                    + " Returning an empty markush-structure.");
            return null;
        }
    }

    /**
     * Add a {@link RDefinition} to an {@link RgMolecule}.
     * @param rgMolecule The CCL markush-structure to which the definition will be added.
     * @param rDefinition The {@link RDefinition} to be added.
     * @param namesToIds a map which position ids for RDefinitionss
     * @return false if an alternative cannot be converted
     */
    private boolean addRDefinition(RgMolecule rgMolecule, RDefinition rDefinition, Map<String, Integer> namesToIds) {
        if (rDefinition.getAlternatives().isEmpty()) {
            LOGGER.warn("RDefinition (name={}) has no alternatives. This is not added to resulting markush.",
                    rDefinition.getName());
            return true;
        }

        // Unboxing throws if the name was never mapped; mapGroupIdS maps every non-blank
        // definition name.
        int effectiveId = namesToIds.get(rDefinition.getName());

        for (com.beldetia.noam.model.Molecule alternative : rDefinition.getAlternatives()) {
            Molecule rDefAlternative = mediator.get(alternative);
            if (null == rDefAlternative) {
                LOGGER.warn("Cannot convert an alternative of RDefinition (name={})."
                        + " Converting the whole structure to be an empty markush.", rDefinition.getName());
                return false;
            }
            attachmentPointAtomsToAttach(rDefAlternative);
            // Each alternative is added under the same id, so one R-group collects all of its
            // alternatives.
            rgMolecule.addRgroup(effectiveId, rDefAlternative);
        }
        return true;
    }

    /**
     * The attachment point atoms of an R-group member become the attach values of the atoms they
     * are bonded to, the form R-group members hold them in.
     */
    private static void attachmentPointAtomsToAttach(Molecule member) {
        for (MolAtom ap : member.getAtomArray()) {
            int order = ap.getRgroupAttachmentPointOrder();
            if (ap.getAtno() == 138 && ap.getBondCount() == 1 && (order == 1 || order == 2)) {
                MolAtom atom = ap.getLigand(0);
                atom.setAttach(atom.getAttach() | order);
                member.removeAtom(ap);
            }
        }
    }

    /**
     * Add {@link RLogic} to an {@link RgMolecule}.
     * @param rgMolecule The CCL markush-structure which will contain the logic.
     * @param rLogic The logic.
     * @param namesToIds a map which position ids for RDefinitionss
     */
    private void addRLogic(RgMolecule rgMolecule, RLogic rLogic, Map<String, Integer> namesToIds) {
        Integer targetId = namesToIds.get(rLogic.getTargetRDefinition().getName());
        // A definition skipped for having no alternatives has no R-group, so its index is -1 and
        // the logic is dropped.
        int targetIndex = targetId != null ? rgMolecule.getRgroupIndex(targetId) : -1;

        if (-1 == targetIndex) {
            LOGGER.warn("Rlogic's target (rdefinition name={}) is not in markush. Not adding Rlogic either.",
                    rLogic.getTargetRDefinition().getName());
            return;
        }

        Optional<RDefinition> thenPart = rLogic.getThenRDefinition();
        Integer thenId = rLogic.getThenRDefinition()
                .map(RDefinition::getName)
                .map(namesToIds::get)
                .orElse(null);
        // A then-part whose name has no id drops the whole logic rather than adding it without the
        // condition.
        if (thenPart.isPresent() && null == thenId) {
            LOGGER.warn("Rlogic's then (rdefinition name={}) is not in markush. Not adding Rlogic either.",
                    thenPart.get().getName());
            return;
        }

        if (rLogic.isRestH()) {
            rgMolecule.setRestH(targetIndex);
        }

        rLogic.getOccurrenceCount()
                .ifPresent(occurenceCount -> rgMolecule.setRlogicRange(targetIndex, occurenceCount));

        if (!rLogic.isRestH() && rLogic.getOccurrenceCount().isEmpty()) {
            rgMolecule.setRlogic(targetIndex, 0x7fff); //magic number coming from the beldetia-api
        }

        if (thenPart.isPresent()) {
            // Bit 15 flags that a then-condition is present and the then-group id sits from bit 16
            // up; for then id 3 with current logic 0x7fff the result is 0x3ffff.
            int flags = rgMolecule.getRlogic(targetIndex) | (1 << 15) | thenId << 16;
            rgMolecule.setRlogic(targetIndex, flags);
        }
    }
}
