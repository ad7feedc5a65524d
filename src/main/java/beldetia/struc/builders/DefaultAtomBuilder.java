/*
 * Builds one atom, starting as atomic number 6, and adds it to a molecule graph. Setters called
 * before add() configure the query type, list, link node, enhanced and reaction stereo, and
 * R-group id of the pending atom, each guarded by checkConstructed. add() checks coordinates
 * against the molecule's dimension, inserts the atom, applies the recorded R-group attachment
 * points and returns the atom's index.
 */
package beldetia.struc.builders;

import beldetia.core.builders.AtomBuilder;
import beldetia.struc.AtomPropertyType;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoConstants;

import java.util.HashMap;
import java.util.Map;

public class DefaultAtomBuilder extends DefaultAtomicObjectBuilder implements AtomBuilder<Integer> {

    /**
     * Recorded R-group attachments; add() passes each key and value to addRgroupAttachmentPoint
     * after the atom is in the molecule.
     */
    private final Map<Integer, Integer> attachments;

    public DefaultAtomBuilder(MoleculeGraph mol) {
        this.molecule = mol;
        this.atom = new MolAtom(6);
        attachments = new HashMap<Integer, Integer>();
    }

    @Override
    public Integer add() {
        if (isConstructed) {
            throw new IllegalStateException("The atom was added to the molecule" +
                    "already. It is not possible to add it again.");
        }
        // A molecule that has a dimension accepts only atoms whose coordinates were set; the
        // molecule's dimension is only raised afterwards, never lowered.
        if (dimension == 0 && molecule.getDim() > 0) {
            throw new InconsistentMoleculeException("Coordinates should have been set " +
                    "for atom added to molecule with dimensions.");
        }
        molecule.add(this.atom);
        if (molecule.getDim() < dimension) {
            molecule.setDim(dimension);
        }
        for (Map.Entry<Integer, Integer> entry : attachments.entrySet()) {
            this.atom.addRgroupAttachmentPoint(entry.getKey(), entry.getValue());
        }
        isConstructed = true;
        return molecule.indexOf(this.atom);
    }

    @Override
    public void setQueryAtom(AtomPropertyType.QueryAtom symbol) {
        checkConstructed();
        // Each query symbol sets its own atomic number code. X also gets the alias X and query
        // property "0" with no value. The H variants, M and BEILSTEINGENERIC share one code with
        // query property "0" set to -1, and PSEUDO uses that same code with no property.
        switch (symbol) {
            case A:
                atom.setAtno(131);
                break;
            case Q:
                atom.setAtno(132);
                break;
            case X:
                atom.setAtno(136);
                this.setAlias("X");
                atom.setQProp("0", null);
                break;
            case STAR:
                atom.setAtno(133);
                break;
            case R:
                atom.setAtno(134);
                break;
            case AH:
            case QH:
            case M:
            case MH:
            case XH:
            case BEILSTEINGENERIC:
                atom.setAtno(136);
                setQueryProperty("0", -1);
                break;
            case PSEUDO:
                atom.setAtno(136);
                break;
            case LIST:
                atom.setAtno(128);
                break;
            case NOTLIST:
                atom.setAtno(129);
                break;
            default:
                throw new IllegalArgumentException("Unknown query atom type");
        }
    }

    @Override
    public void setQueryProperty(String prop, int value) {
        checkConstructed();
        atom.setQProp(prop, value);
    }

    @Override
    public void setList(int[] list) {
        checkConstructed();
        atom.setList(list);
    }

    @Override
    public void setLinkNode(int repeatCount) {
        checkConstructed();
        // Sets outer atom slots 0 and 1 through setLinkNodeOuterAtom and allows from 1 to
        // repeatCount repetitions.
        atom.setLinkNodeOuterAtom(0, 0);
        atom.setLinkNodeOuterAtom(1, 1);
        atom.setMinRepetitions(1);
        atom.setMaxRepetitions(repeatCount);
    }

    @Override
    public void setEnhancedStereo(AtomPropertyType.EnhancedStereo type, int number) {
        checkConstructed();
        switch (type) {
            case AND:
                // AND and OR groups are refused on a molecule already flagged as absolute stereo.
                // ABS sets the group type only when the molecule is not flagged, and it ignores
                // the number.
                if (molecule.isAbsStereo()) {
                    throw new InconsistentMoleculeException("The molecule already contains stereo information.");
                }
                atom.setStereoGroupType(StereoConstants.STGRP_AND);
                atom.setStereoGroupNumber(number);
                break;
            case OR:
                if (molecule.isAbsStereo()) {
                    throw new InconsistentMoleculeException("The molecule already contains stereo information.");
                }
                atom.setStereoGroupType(StereoConstants.STGRP_OR);
                atom.setStereoGroupNumber(number);
                break;
            case ABS:
                if (!molecule.isAbsStereo()) {
                    atom.setStereoGroupType(StereoConstants.STGRP_ABS);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown enhanced stereo type.");
        }
    }

    @Override
    public void setRgroupId(int rgroupId) {
        checkConstructed();
        atom.setRgroup(rgroupId);
    }

    @Override
    public void setReactionStereo(AtomBuilder.ReactionStereo stereo) {
        checkConstructed();
        switch (stereo) {
            case INVERSION:
                // INVERSION is stored as 1 and RETENTION as 2.
                atom.setReactionStereo(1);
                break;
            case RETENTION:
                atom.setReactionStereo(2);
                break;
            default:
                throw new IllegalArgumentException("Unknown reaction stereo type.");
        }
    }
}
