/*
 * Writes a repeating unit through GroupExporter and adds, to each bracket attachment, the bonds
 * that cross that bracket. The bonds that join the unit's atoms to atoms outside it are computed
 * once in the constructor from the parent's bonds. When the unit has head or tail bonds, the last
 * bracket gets the tail and every other bracket the head. Otherwise a DOUBLE bracket gets all
 * crossing bonds, and any other bracket gets only those that VerticalBracketCrossingBond finds
 * crossing it.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.groups.RepeatingUnit;

import java.util.List;

/**
 * Converts one repeating unit.
 */
class RepeatingUnitExporter extends GroupExporter<RepeatingUnit> {

    /**
     * Bonds with exactly one atom in the group, in the parent's bond order.
     */
    private final List<Bond> crossingBonds;

    public RepeatingUnitExporter(RepeatingUnit group, CdxmlExporterContext context) {
        super(group, context);
        crossingBonds = getCrossingBonds();
    }

    @Override
    protected void appendBracketAttachment(Bracket bracket, boolean last) {
        beginElement("bracketattachment");
        appendBracketAttachmentAttributes(bracket);

        List<Bond> bonds = getCrossingBondsFor(bracket, last);
        if (!bonds.isEmpty()) {
            endElement();
            appendCrossingBonds(bonds);
            closeElement();
        } else {
            selfCloseElement();
        }
    }

    private List<Bond> getCrossingBondsFor(Bracket bracket, boolean last) {
        // Head and tail lists are used as soon as either is non-empty; an empty one then yields a
        // self-closed attachment.
        if (group.getHead().isEmpty() && group.getTail().isEmpty()) {
            return getBracketCrossingBonds(bracket, crossingBonds);
        }
        return last ? group.getTail() : group.getHead();
    }

    List<Bond> getBracketCrossingBonds(Bracket bracket, List<Bond> bonds) {
        if (bracket.getOrientation() == Bracket.BracketOrientation.DOUBLE) {
            return crossingBonds;
        }
        VerticalBracketCrossingBond verticalCrossingBond = new VerticalBracketCrossingBond();
        return bonds.stream()
                .filter(bond -> verticalCrossingBond.checkCrossing(bracket, bond))
                .toList();
    }

    private void appendCrossingBonds(List<Bond> crossingBonds) {
        increaseIndentLevel();
        crossingBonds.forEach(this::appendCrossingBond);
        decreaseIndentLevel();
    }

    private void appendCrossingBond(Bond bond) {
        beginElement("crossingbond");
        appendAttributeWithSpace("id", getContext().getNextId());
        appendAttributeWithSpace("BondID", getContext().getIdFor(bond.getReferenceId()));
        appendAttributeWithSpace("InnerAtomID", getContext().getIdFor(getInnerAtom(bond).getReferenceId()));
        selfCloseElement();
    }

    private Atom getInnerAtom(Bond bond) {
        List<Atom> groupAtoms = group.getAtoms().toList();
        // A crossing bond has exactly one atom inside the group, so checking only the end atom is
        // enough to pick the inner one.
        return groupAtoms.contains(bond.getEnd()) ? bond.getEnd() : bond.getStart();
    }

    /**
     * Returns the bonds crossing the repeating group.
     */
    private List<Bond> getCrossingBonds() {
        List<Atom> groupAtoms = group.getAtoms().toList();
        return group.getParent().getBonds().stream()
                .filter(bond -> (groupAtoms.contains(bond.getStart()) && !groupAtoms.contains(bond.getEnd())) ||
                        (!groupAtoms.contains(bond.getStart()) && groupAtoms.contains(bond.getEnd())))
                .toList();
    }
}
