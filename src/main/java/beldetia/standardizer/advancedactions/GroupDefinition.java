package beldetia.standardizer.advancedactions;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a molecule group. It can contain any molecule together with an abbreviation.
 * <br><code>GroupDefinition.getAbbreviation()</code> - returns the abbreviation;
 * <br><code>GroupDefinition.getOriginal()</code> - returns the original molecule;
 * <br><code>GroupDefinition.getGroup()</code> - returns the molecule with virtual representation.
 *
 */
@PublicApi
public class GroupDefinition implements Cloneable, Comparable<GroupDefinition> {


    /**
     * The abbreviation and the amino-acid flag are the only fields used by equals, hashCode and
     * compareTo; the molecules play no part in identity.
     */
    private String abbreviation;

    /**
     * Derived from original by setOriginal or clone: an expanded copy with query properties set,
     * so it must be rebuilt whenever original changes.
     */
    private Molecule group;

    private Molecule original;

    private boolean aminoAcid = false;

    private List<Integer> connectionAtoms;

    /**
     * Maps atom index in group to its connection count; processMolecule clears and refills it,
     * so setting a new original drops old indices.
     */
    private Map<Integer, Integer> attachments = new HashMap<>();

    private SuperatomSgroup superAtomSgroup;


    public GroupDefinition() {
    }

    /**
     * Creates the object and sets abbreviation and original molecule.
     * @param abbreviation the abbreviation of the group
     * @param original the original molecule
     */
    public GroupDefinition(String abbreviation, Molecule original) {
        this();
        this.abbreviation = abbreviation;
        // Goes through setOriginal so group, connectionAtoms and the attachments are built at
        // once; a null original throws here.
        setOriginal(original);
    }

    /**
     * This method returns the abbreviation representing the molecule group.
     * @return the abbreviation
     */
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * This method sets the molecule group's representing abbreviation.
     * @param abbreviation the abbreviation
     */
    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * Returns the processed copy of the original molecule.
     * @return the group molecule
     */
    public Molecule getGroup() {
        return group;
    }

    /**
     * Returns the original molecule of the group.
     * @return the original molecule
     */
    public Molecule getOriginal() {
        return original;
    }

    /**
     * Sets the molecule belonging to the group.
     * @param original the original molecule
     */
    public void setOriginal(Molecule original) {
        this.original = original;
        // The original is cloned before processing because processMolecule changes atoms in place;
        // the caller's molecule stays untouched.
        group = original.clone();
        processMolecule(group);
    }


    /**
     * Returns a number of GroupDefinition objects from supplied list, which have given abbreviation,
     * or {@code null} if there are none.
     */

    public static List<GroupDefinition> getGroupsOf(String text, List<GroupDefinition> groupDefinition) {

        List<GroupDefinition> result = null;

        for (GroupDefinition definition : groupDefinition) {
            if (text.equals(definition.getAbbreviation())) {
                if (result == null) {
                    result = new ArrayList<>();
                }

                result.add(definition);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((abbreviation == null) ? 0 : abbreviation.hashCode());
        // The constants match the ones Boolean.hashCode uses, keeping the hash consistent with
        // equals, which compares the same two fields.
        result = prime * result + (aminoAcid ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GroupDefinition other = (GroupDefinition) obj;
        if (abbreviation == null) {
            if (other.abbreviation != null) {
                return false;
            }
        } else if (!abbreviation.equals(other.abbreviation)) {
            return false;
        }
        if (aminoAcid != other.aminoAcid) {
            return false;
        }
        return true;
    }

    /**
     * Expands S-groups, records the first superatom S-group, and marks every atom either as a
     * connection point or as fixed by query properties.
     */
    private Molecule processMolecule(Molecule mol) {

        mol.expandSgroups();
        superAtomSgroup = getSuperAtomSgroup(mol);

        connectionAtoms = new ArrayList<>();
        attachments.clear();

        for (int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom atom = mol.getAtom(i);
            // atom type 134 is replaced by type 136 with the alias "AH"
            if (atom.getAtno() == 134) {
                atom.setAtno(136);
                atom.setAliasstr("AH");
            }

            if (atom.getAttach() != 0) {
                connectionAtoms.add(i);
                // attachment type 3 counts as two connections
                attachments.put(i, atom.getAttach() == 3 ? 2 : 1);

            } else {
                // Atoms that are not attachment points get exact substitution and hydrogen count
                // query properties, so a match must have the same H counts and no extra neighbours
                // at those atoms.
                atom.setQProp("s", -1);
                atom.setQProp("h", atom.getImplicitHcount());
                atom.setQProp("H", atom.getImplicitHcount() + atom.getExplicitHcount());
            }
        }

        return mol;
    }

    private SuperatomSgroup getSuperAtomSgroup(Molecule mol) {
        SuperatomSgroup result = null;

        // Only the first S-group is checked; a superatom group in any other position is ignored
        // and the result stays null.
        if (mol.getSgroupCount() > 0 && mol.getSgroup(0) instanceof SuperatomSgroup) {
            result = (SuperatomSgroup) mol.getSgroup(0);
        }

        return result;
    }


    public List<Integer> getConnectionAtoms() {
        return connectionAtoms;
    }

    /**
     * Returns 0 for indices that are not attachment atoms, including null.
     */
    public int getAttachCount(Integer index) {
        if (attachments.containsKey(index)) {
            return attachments.get(index);
        }

        return 0;
    }


    public Collection<Integer> getAttachmentPointOrders(int atomIndex) {
        // Without a superatom S-group every atom reports no attachment point orders.
        return superAtomSgroup != null ? superAtomSgroup.getAttachmentPointOrders(group.getAtom(atomIndex))
                : Collections.emptyList();
    }

    @Override
    public GroupDefinition clone() throws CloneNotSupportedException {

        GroupDefinition clone = (GroupDefinition) super.clone();

        if (abbreviation != null) {
            clone.abbreviation = abbreviation;
        }

        // A null original is skipped here, but the next step clones clone.original
        // unconditionally, so cloning needs an original set.
        if (original != null) {
            clone.original = original.clone();
        }


        // Runs processMolecule on the clone so its superAtomSgroup and connectionAtoms refer to
        // the clone's own group molecule.
        clone.attachments = new HashMap<>();
        clone.group = clone.processMolecule(clone.original.clone());

        return clone;
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        result.append("[abbreviation=");
        // A null abbreviation throws here.
        result.append(abbreviation.toLowerCase());

        result.append(", aminoAcid=");
        result.append(aminoAcid);

        result.append("]");

        return result.toString();
    }

    /**
     * Amino acids sort before other groups, then by abbreviation; a null abbreviation on this side
     * always sorts first, and one on the other side throws in String.compareTo.
     */
    @Override
    public int compareTo(GroupDefinition o) {

        if (o == null) {
            return -1;
        }

        if (isAminoAcid() && !o.isAminoAcid()) {
            return -1;
        }

        if (o.isAminoAcid() && !isAminoAcid()) {
            return 1;
        }

        if (getAbbreviation() == null) {
            return -1;
        }

        return getAbbreviation().compareTo(o.getAbbreviation());
    }

    /**
     * Marks this {@link GroupDefinition} as amino acid.
     * @param aminoAcid If {@code true} the group is marked as amino acid.
     */
    public void setAminoAcid(boolean aminoAcid) {
        this.aminoAcid = aminoAcid;
    }

    /**
     * Answers whether the {@link GroupDefinition} is an amino acid.
     * @return {@code true} if the presented group definition is an
     * amino acid. Otherwise {@code false}.
     */
    public boolean isAminoAcid() {
        return aminoAcid;
    }
}
