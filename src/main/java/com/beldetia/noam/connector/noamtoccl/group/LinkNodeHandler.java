/*
 * Recognises repeating units that act as link nodes and registers them with the mediator instead
 * of letting them become Sgroups. handle returns true when it registered one, and
 * NoamGroupConverter then returns null for that group.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;

import java.util.List;
import java.util.regex.Pattern;

class LinkNodeHandler {

    boolean handle(RepeatingUnit repeatingUnit, Mediator mediator) {
        List<Atom> atoms = repeatingUnit.getAtoms().toList();
        if (isLinkNode(repeatingUnit, atoms)) {
            mediator.addLinkNode(atoms.get(0), repeatingUnit);
            return true;
        }
        return false;
    }

    /**
     * A link node needs exactly one atom, the LINK_NODE convention among its conventions, and a
     * label of the form checked below.
     */
    private boolean isLinkNode(RepeatingUnit ru, List<Atom> atoms) {
        return 1 == atoms.size() &&
                ru.getMdlConvention().stream()
                .anyMatch(c -> c == MdlConventionRU.LINK_NODE) &&
                isValidLabel(ru.getRepetitionLabel());
    }

    private boolean isValidLabel(String repetitionLabel) {
        // Pattern.matches must match the whole label, so "1-3" or "1-12" pass while "2-3", "1-" or
        // "1-3a" do not.
        return Pattern.matches("1-[0-9]+", repetitionLabel);
    }
}
