/*
 * Builds the attribute table entries of a VMN export, each keyed by a group index and a 1-based
 * atom index and typed AM, AV, NU, DT or CR. buildEntries picks which atoms are listed and how
 * they are numbered. addAttributeEntriesForAtom then reads each atom's isotope, valence, group
 * membership and extra properties, handing repeating units, DT counts and homology groups to
 * helpers. One numbering support instance, built from the document, supplies the NU values for
 * both text notes and repeating units.
 */
package com.beldetia.noam.exporters.thomson.vmn.sections.attributes;

import com.beldetia.noam.exporters.thomson.vmn.VmnExporterRuntimeException;
import com.beldetia.noam.exporters.thomson.vmn.numbering.VmnNumberingSupport;
import com.beldetia.noam.exporters.thomson.vmn.sections.VmnSectionBuilder;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.tools.model.group.GroupsAtomFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thomson section for attributes.
 */
public class AttributeTableSectionBuilder implements VmnSectionBuilder<AttributeTableEntry> {
    private final ChemicalDocument document;
    private final VmnNumberingSupport vmnNumberingSupport;

    /**
     * Initialize an attribute table builder with a given document.
     *
     * @param document the document
     */
    public AttributeTableSectionBuilder(ChemicalDocument document) {
        this.document = document;
        // Built once from the same document, so NU values for text notes and for repeating units
        // come from one shared numbering.
        this.vmnNumberingSupport = new VmnNumberingSupport(document);
    }

    /**
     * Only the first Markush structure is read. With none, only the first molecule's atoms are
     * listed, under group 0 with no index shift, and a document without molecules yields an empty
     * list.
     */
    @Override
    public List<AttributeTableEntry> buildEntries() {
        List<AttributeTableEntry> entries = new ArrayList<>();
        if (document.getMarkushStructures().isEmpty()) {
            if (!document.getMolecules().isEmpty()) {
                document.getMolecules().get(0).getAtoms().forEach(atom ->
                        addAttributeEntriesForAtom(0, entries, document.getMolecules().get(0), atom, 0));
            }
            return entries;
        }
        final MarkushStructure markush = document.getMarkushStructures().get(0);

        // handling root
        final Molecule root = getRoot(markush);
        // The root scaffold uses group index 0; a null scaffold is left out, but the R-definitions
        // are still processed.
        if (root != null) {
            root.getAtoms().forEach(atom -> addAttributeEntriesForAtom(0, entries, root, atom, 0));
        }

        // collecting attributes for the r-expansions
        for (final String name : markush.getRDefinitionNames()) {
            // Group indices follow the sorted order of the R-definition names, starting at 1: for
            // names R2 and R1, R1 gets 1 and R2 gets 2. In plain string order R10 sorts before R2.
            final int groupIndex = markush.getRDefinitionNames().stream().sorted().toList().indexOf(name) + 1;
            // Atom numbering runs on across all alternatives of one R-definition: if the first
            // alternative has three atoms that are not attachment points, the first atom of the
            // second alternative gets index 4.
            AtomicInteger indexShift = new AtomicInteger();
            markush.getRDefinition(name).getAlternatives().forEach(alternative -> {
                alternative.getAtoms().forEach(atom -> addAttributeEntriesForAtom(groupIndex, entries, alternative, atom, indexShift.get()));
                int count = (int) alternative.getAtoms().filter(x -> x.getNature() != AtomNature.ATTACHMENT_POINT).count();
                indexShift.addAndGet(count);
            });
        }
        return entries;
    }

    /**
     * A null scaffold returns null, which the caller skips; any scaffold that is not a Molecule
     * throws UnsupportedOperationException.
     */
    private Molecule getRoot(final MarkushStructure markush) {
        final MarkushScaffold scaffold = markush.getScaffold();
        if (null == scaffold || scaffold instanceof Molecule) {
            return ((Molecule) scaffold);
        } else {
            throw new UnsupportedOperationException("Markush reactions not supported yet.");
        }
    }

    /**
     * Adds attribute entries for the given atom
     *
     * @param groupIndex    the index of group
     * @param fragmentTable the attribute entries
     * @param molecule      the fragment molecule
     * @param atom          the atom
     * @param indexShift    the atom index shift. The index of the first atom in the molecule
     */
    private void addAttributeEntriesForAtom(
            int groupIndex,
            List<AttributeTableEntry> fragmentTable,
            Molecule molecule,
            Atom atom,
            int indexShift) {
        // The index is the atom's 1-based position among the molecule's atoms other than
        // attachment points, plus the shift; the second such atom with a shift of 3 gets 5.
        int atomIndex = molecule.getAtoms().filter(
                        x -> x.getNature() != AtomNature.ATTACHMENT_POINT)
                .toList()
                .indexOf(atom) + 1 + indexShift;
        // Entries for one atom are appended in a fixed order: AM, AV, NU for a repeating unit, NU
        // for a text note, DT, then CR.
        atom.getIsotope()
                .ifPresent(
                        isotope -> fragmentTable.add(
                                new AttributeTableEntry(groupIndex, atomIndex, "AM", isotope.intValue()))
                );
        atom.getValence().ifPresent(v -> fragmentTable.add(
                new AttributeTableEntry(groupIndex, atomIndex, "AV", v.intValue())));

        handleGroups(atom, molecule, fragmentTable, groupIndex, atomIndex);

        // Only the presence of the note is checked; the NU value comes from the numbering support,
        // not from the note text.
        document.getExtraProperties(atom).get("TEXTNOTES").ifPresent(textnote -> {
            int value = vmnNumberingSupport.getNuMappingFor(atom);
            fragmentTable.add(new AttributeTableEntry(groupIndex, atomIndex, "NU", value));
        });

        document.getExtraProperties(atom)
                .get("DTCOUNT")
                .ifPresent(dtcount -> {
                    fragmentTable.add(new AttributeTableEntry(groupIndex, atomIndex, "DT", parseDtCount(dtcount)));
                });
        handleHomologyGroup(groupIndex, fragmentTable, atomIndex, atom);
    }

    /**
     * If an atom is part of exactly one group and that group is a repeating unit, its numbering is set
     * in the NU attribute.
     */
    private void handleGroups(Atom atom, Molecule molecule, List<AttributeTableEntry> entries,
            int groupIndex, int atomIndex) {
        // Atoms in no group or in several groups get no entry here. For exactly one group, that
        // group is looked up again among the molecule's groups by reference id, and the first
        // match is used.
        Collection<Group> atomGroups = new GroupsAtomFinder(atom, molecule.getGroups()).getGroupsForAtom();
        if (atomGroups.size() == 1) {
            Group x = atomGroups.iterator().next();
            Optional<Group> first = molecule.getGroups()
                    .stream()
                    .filter(g -> g.getReferenceId().equals(x.getReferenceId()))
                    .findFirst();
            if (first.isPresent() && first.get() instanceof RepeatingUnit repeatingUnit) {
                handleRepeatingGroup(repeatingUnit, entries, groupIndex, atomIndex);
            }
        }
    }

    private void handleRepeatingGroup(RepeatingUnit group, List<AttributeTableEntry> entries,
            int groupIndex, int atomIndex) {
        // Any value whose hundreds count exceeds 9, that is 1000 and above, is rejected: 950
        // passes, 1000 throws.
        int index = vmnNumberingSupport.getNuMappingFor(group);
        if (index / 100 > 9) {
            throw new IllegalStateException("Too many Multiple Groups in document. Maximum number of 9 Multiple Groups "
                    + "can be exported in VMN format.");
        }
        entries.add(new AttributeTableEntry(groupIndex, atomIndex, "NU", index));
    }

    /**
     * Accepts an optional D part followed by an optional T part, each with digits, and fills a
     * missing part with 0. It returns 256 * D + T: D2T3 gives 515, D5 gives 1280 and T7 gives 7.
     * Anything else, such as lowercase letters or T before D, throws VmnExporterRuntimeException.
     */
    private int parseDtCount(String dtCount) {
        if (Pattern.matches("(D([0-9]+))?(T([0-9]+))?", dtCount)) {
            String expanded = dtCount;
            if (!dtCount.startsWith("D")) {
                expanded = "D0" + expanded;
            }
            if (!dtCount.contains("T")) {
                expanded = expanded + "T0";
            }
            Matcher builder = Pattern.compile("D([0-9]+)T([0-9]+)").matcher(expanded);
            if (builder.matches()) {
                int d = Integer.parseInt(builder.group(1));
                int t = Integer.parseInt(builder.group(2));
                return 256 * d + t;
            }
            return 0;
        } else {
            throw new VmnExporterRuntimeException(String.format(
                    "Illegal Dt-count value: \"%s\".", dtCount));
        }
    }

    /**
     * Adds at most one CR entry, and only when the handler finds homology properties set on the
     * atom.
     */
    private void handleHomologyGroup(int groupIndex, List<AttributeTableEntry> fragmentTable, int atomIndex, Atom atom) {
        HomologyGroupAttributeHandler handler =
                new HomologyGroupAttributeHandler(atom, atomIndex, document.getExtraProperties(atom));
        Optional<AttributeTableEntry> entry = handler.toAttributeTableEntry(groupIndex);
        entry.ifPresent(fragmentTable::add);
    }
}
