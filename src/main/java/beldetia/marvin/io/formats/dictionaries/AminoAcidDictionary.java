package beldetia.marvin.io.formats.dictionaries;

import beldetia.formats.util.BasicAminoAcidSource;
import beldetia.marvin.io.formats.peptide.AminoAcidMoleculeSource;
import beldetia.struc.DefaultDictionary;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The 20 standard amino acids as residue S-groups (from {@link AminoAcidMoleculeSource}), by
 * three-letter name or one-letter code. Every S-group given is new, in a molecule of its own.
 */
public class AminoAcidDictionary extends DefaultDictionary {

    private final boolean threeLetter;

    AminoAcidDictionary(boolean threeLetter) {
        this.threeLetter = threeLetter;
        BasicAminoAcidSource src = BasicAminoAcidSource.getInstance();
        for (String code : threeLetter ? src.getAminoAcid3Letter() : src.getAminoAcid1Letter()) {
            put(code, code);
        }
    }

    /**
     * A new residue S-group of the amino acid, or null if the name is not in the dictionary.
     */
    @Override
    public SuperatomSgroup get(String name) {
        return containsKey(name) ? getAminoAcidMolecules(false).get(name) : null;
    }

    /**
     * New residue S-groups of the amino acids, by the keys of this dictionary.
     *
     * @param modified whether modified amino acids are included; the dictionary holds the 20
     *                 standard ones only
     */
    public Map<String, SuperatomSgroup> getAminoAcidMolecules(boolean modified) {
        Map<String, SuperatomSgroup> m = new LinkedHashMap<>();
        for (Molecule mol : AminoAcidMoleculeSource.getMolecules()) {
            m.put(mol.getProperty(threeLetter ? "long" : "short"),
                    (SuperatomSgroup) mol.getSgroupArray()[0]);
        }
        return m;
    }

    /**
     * The full name of an amino acid given by three-letter name or one-letter code, or null.
     */
    public static String getFullName(String name) {
        String[] aa = BasicAminoAcidSource.getInstance().getAminoAcid(name);
        return aa == null ? null : aa[2];
    }
}
