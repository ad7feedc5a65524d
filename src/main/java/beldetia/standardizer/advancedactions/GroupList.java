/*
 * Collects the group definitions an action works with, filled from a comma-separated selection
 * string, a group file, or by name from two shared default lists. Those defaults are built once:
 * amino acids from the peptide molecule source, and abbreviations from a bundled resource parsed
 * by readGroupDefinitions. Selecting from the defaults adds the very instances the shared lists
 * hold, while clone gives the copy its own cloned definitions.
 */
package beldetia.standardizer.advancedactions;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.formats.peptide.AminoAcidMoleculeSource;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupList extends ArrayList<GroupDefinition> implements Cloneable {

    private static final String DEFAULT_ABBREVGROUP_FILE = "/beldetia/util/abbrevgroup/default.abbrevgroup";


    /**
     * Replaces all contents with the given definitions in their order; the list holds the same
     * definition objects, not copies.
     */
    public void setAbbreviations(List<GroupDefinition> abbreviations) {
        this.clear();
        this.addAll(abbreviations);
    }


    /**
     * Entries are split on commas and trimmed. An entry starting with "file" that has '=' after
     * its first character names a group file by the text after the first '=', e.g.
     * "file=/data/g.abbrevgroup". That file is read and the method returns at once, so later
     * entries are skipped. Any other entry is matched exactly, case included, against both default
     * lists, and every match is added.
     */
    public boolean parseString(String text) {
        String[] elements = text.split(",");

        for (int i = 0; i < elements.length; ++i) {
            File listFile = null;

            String entry = elements[i].trim();

            if (entry.startsWith("file") && entry.indexOf('=') > 0) {
                listFile = new File(entry.substring(entry.indexOf('=') + 1));
                try {
                    parseFile(listFile);
                } catch (IOException e) {
                    // Read errors are only logged here; a file that cannot be opened escapes
                    // instead as the IllegalArgumentException from parseFile, which this catch
                    // does not take.
                    System.getLogger(getClass().getName())
                            .log(System.Logger.Level.ERROR, "Failed to get abbreviations.", e);
                }

                return true;
            }


            List<GroupDefinition> definitions = null;

            try {
                // getGroupsOf answers null, not an empty list, when nothing matches, hence the
                // null checks before each addAll.
                definitions = GroupDefinition.getGroupsOf(entry, getDefaultAbbrevGroup());
            } catch (IOException e) {
                System.getLogger(getClass().getName())
                        .log(System.Logger.Level.ERROR, "Failed to get abbreviations.", e);
            }

            if (definitions != null) {
                this.addAll(definitions);
            }


            definitions = GroupDefinition.getGroupsOf(entry, getDefaultAminoAcids());

            if (definitions != null) {
                this.addAll(definitions);
            }

        }


        return true;
    }

    private boolean parseFile(File listFile) throws IOException {
        InputStream is = null;

        try {
            is = new FileInputStream(listFile);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Group definition file is not valid: " + listFile.getAbsolutePath(), e);
        }

        this.addAll(readGroupDefinitions(is));

        return false;
    }


    /**
     * The local holder class delays loading to the first call, and class initialization runs
     * loadDefaultAminoAcids at most once, so every caller gets the same list.
     */
    public static List<GroupDefinition> getDefaultAminoAcids() {
        class Holder {
            static final List<GroupDefinition> defaultAminoAcids = loadDefaultAminoAcids();
        }
        return Holder.defaultAminoAcids;
    }

    private static List<GroupDefinition> loadDefaultAminoAcids() {
        ArrayList<GroupDefinition> defaultAminoAcids = new ArrayList<GroupDefinition>();

        List<Molecule> aminoAcids = AminoAcidMoleculeSource.getMolecules();

        for (Iterator<Molecule> iterator = aminoAcids.iterator(); iterator.hasNext(); ) {
            Molecule original = iterator.next();

            // The "long" property becomes the abbreviation, and the amino-acid flag makes
            // compareTo sort these before plain abbreviations.
            GroupDefinition definition =
                    new GroupDefinition(MPropHandler.getPropertyString(original, "long"), original);
            definition.setAminoAcid(true);

            defaultAminoAcids.add(definition);

        }

        return defaultAminoAcids;
    }


    public static List<GroupDefinition> getDefaultAbbrevGroup() throws IOException {

        class Holder {
            static final List<GroupDefinition> defaultAbbrevGroup = loadDefaultAbbrevGroup();
        }

        try {
            // A failed load surfaces as ExceptionInInitializerError on first access and as
            // NoClassDefFoundError afterwards, since the holder class stays unusable; both become
            // an IOException so callers see one checked failure every time.
            return Holder.defaultAbbrevGroup;
        } catch (ExceptionInInitializerError | NoClassDefFoundError t) {
            throw new IOException(t);
        }
    }

    private static List<GroupDefinition> loadDefaultAbbrevGroup() {

        try {
            ArrayList<GroupDefinition> defaultAbbrevGroup = new ArrayList<GroupDefinition>();

            try (InputStream is = GroupList.class.getResourceAsStream(DEFAULT_ABBREVGROUP_FILE)) {
                defaultAbbrevGroup.addAll(readGroupDefinitions(is));
            }

            return defaultAbbrevGroup;
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException travels
            // unchecked until getDefaultAbbrevGroup wraps it again.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A molecule with a non-empty name yields a definition under that name; if its first Sgroup
     * has a subscript differing from the name, a second definition is built from the same molecule
     * under the subscript. Name "Boc" with subscript "BOC" thus gives two entries, and a nameless
     * molecule with subscript "Ms" gives only one.
     */
    private static List<GroupDefinition> readGroupDefinitions(InputStream stream) throws IOException {

        List<GroupDefinition> result = new ArrayList<>();
        try (MolImporter importer = new MolImporter(stream)) {
            Molecule mol = null;

            while ((mol = importer.read()) != null) {

                if (mol.getName() != null && !mol.getName().isEmpty()) {
                    result.add(new GroupDefinition(mol.getName(), mol));
                }

                if (mol.getSgroupCount() > 0) {
                    Sgroup mainGroup = mol.getSgroup(0);

                    if (mainGroup.getSubscript() != null && !mainGroup.getSubscript().equals(mol.getName())) {
                        result.add(new GroupDefinition(mainGroup.getSubscript(), mol));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sets all the pre-defined groups.
     */

    public void setAll() {
        addAll(getDefaultAminoAcids());

        try {
            // If the abbreviations cannot be loaded, the amino acids already added stay in the
            // list and the error is only logged.
            addAll(getDefaultAbbrevGroup());
        } catch (IOException e) {
            System.getLogger(getClass().getName())
                    .log(System.Logger.Level.ERROR, "Failed to get abbreviations.", e);
        }
    }

    /**
     * Adds a group from the pre-defined ones.
     *
     * @param abbrev the abbreviation of the group
     */

    public void addGroup(String abbrev) {

        try {
            for (GroupDefinition definition : getDefaultAbbrevGroup()) {
                if (definition.getAbbreviation().equals(abbrev)) {
                    add(definition);
                }
            }
        } catch (IOException e) {
            System.getLogger(getClass().getName())
                    .log(System.Logger.Level.ERROR, "Failed to get abbreviations.", e);
        }

        for (GroupDefinition definition : getDefaultAminoAcids()) {
            if (definition.getAbbreviation().equals(abbrev)) {
                add(definition);
            }
        }

    }


    @Override
    public GroupList clone() {
        // ArrayList.clone copies only element references, so the copy is cleared and refilled with
        // cloned definitions; a definition whose clone fails is printed and left out.
        GroupList clone = (GroupList) super.clone();

        clone.clear();

        for (GroupDefinition definition : this) {
            try {
                clone.add(definition.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }


        return clone;
    }

    @Override
    public String toString() {


        StringBuilder result = new StringBuilder();

        result.append("[groups=");

        // A sorted copy leaves this list's order untouched; output looks like
        // "[groups=[abbreviation=ala, aminoAcid=true]..]", with amino acids first, then ordered by
        // abbreviation.
        ArrayList<GroupDefinition> list = new ArrayList<>(this);
        Collections.sort(list);

        for (GroupDefinition def : list) {
            result.append(def);
            result.append("..");
        }

        result.append("]");


        return result.toString();
    }


}
