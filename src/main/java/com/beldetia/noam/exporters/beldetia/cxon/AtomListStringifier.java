/*
 * Formats an atom list as a bracketed, comma-separated list of sorted element symbols. Only
 * natural elements are kept, and a NONE_OF list gets a ! prefix; a null list throws
 * IllegalArgumentException.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.elements.Element;

import java.util.stream.Collectors;

class AtomListStringifier {

    String stringify(AtomList atomList) {
        if (atomList == null) {
            throw new IllegalArgumentException("atomList in AtomListStringifier is null");
        }

        String elementStringArray = atomList
            .getAtoms()
            .stream()
            .filter(element -> element
                .getAtomNature()
                .equals(AtomNature.NATURAL)
            )
            .map(Element::getSymbol)
            .sorted()
            .collect(Collectors.joining(","));

        // A NONE_OF list of O, C and a non-natural element gives ![C,O]; a list with no natural
        // elements gives [].
        String prefix = atomList.getType() == AtomListType.NONE_OF
            ? "!"
            : "";

        return prefix + "[" + elementStringArray + "]";
    }

}
