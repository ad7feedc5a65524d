/*
 * Decides what object stands for an atom when it is referenced in output: either the atom itself
 * or a contracted group that contains it. It finds the atom's groups across all molecules supplied
 * by the collector. It then matches those groups by reference id against the structure's own
 * groups and keeps one whose custom display properties mark it as contracted.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.tools.model.finder.MoleculeCollector;
import com.beldetia.noam.tools.model.group.MoleculesAtomFinder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class ReplacerAtomFinder {

    private final Structure structure;
    private final CustomDisplayProperties customDisplayProperties;
    private final MoleculeCollector moleculeCollector;

    ReplacerAtomFinder(Structure structure,
                       CustomDisplayProperties customDisplayProperties,
                       MoleculeCollector moleculeCollector) {
        this.structure = structure;
        this.customDisplayProperties = customDisplayProperties;
        this.moleculeCollector = moleculeCollector;
    }

    Referenceable findReplacer(Atom atom) {
        List<Group> groups = structure.getGroups();
        // When the structure has no groups, nothing can replace the atom, so the molecule scan is
        // skipped.
        if (groups.isEmpty()) {
            return atom;
        }
        List<Molecule> allDocumentMolecules = (List) moleculeCollector.getStream().collect(Collectors.toList());
        Collection<Group> groupsForAtom = new MoleculesAtomFinder(atom, allDocumentMolecules).getGroupsForAtom();
        // Found groups are swapped for the structure's instance with the same reference id, and
        // those with no match drop out. Groups with no display settings or no contracted flag
        // count as expanded. If several contracted groups match, any one of them may be returned.
        return groupsForAtom.stream()
                .map(group -> groups.stream().filter(g -> g.getReferenceId().equals(group.getReferenceId())).findFirst())
                .flatMap(Optional::stream)
                .filter(group -> customDisplayProperties.getDisplayProperties(group).flatMap(CustomGroupDisplayProperties::getContracted).orElse(false))
                .findAny()
                .map(g -> (Referenceable) g)
                .orElse(atom);
    }

}
