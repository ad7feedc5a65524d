/*
 * Builds its templates from the amino acid dictionary instead of from a stored list. Each
 * getTemplates call reads the dictionary again and turns every entry into a template, ordered by
 * dictionary key.
 */
package beldetia.marvin.sketch.templates;

import beldetia.marvin.io.formats.dictionaries.AminoAcidDictionary;
import beldetia.marvin.io.formats.dictionaries.Dictionaries;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.TreeSet;

public class TemplateSetAminoAcidDictionaryBased extends TemplateSet {

    public TemplateSetAminoAcidDictionaryBased(String identifier, String dictionary, int behaviour) {
        super(identifier, behaviour);

        this.dictionary = dictionary;
    } 

    /**
     * maxCount is not applied here, and the full dictionary is returned.
     */
    @Override
    public ArrayList<Template> getTemplates(int maxCount) {

        return readMoleculeFromDictionary();
    }

    private ArrayList<Template> readMoleculeFromDictionary() {
        final ArrayList<Template> mols = new ArrayList<Template>();
        AminoAcidDictionary aminoAcidDictionary = Dictionaries.getAminoAcidDictionary(true);
        createTemplatesFromAminoAcidDictonary(mols, aminoAcidDictionary);
        return mols;
    }

    private void createTemplatesFromAminoAcidDictonary(final ArrayList<Template> mols, final AminoAcidDictionary aminoAcidDictionary) {
        // Copying the keys into a TreeSet sorts them, so the template order does not depend on the
        // map's own order.
        final TreeSet<String> keys = new TreeSet<String>(aminoAcidDictionary.getAminoAcidMolecules(false).keySet());
        for (final String key : keys) {
            final SuperatomSgroup superatomSgroup = aminoAcidDictionary.get(key);
            final Molecule mol = superatomSgroup.createMolecule();
            // Each template takes this set's cleaning behaviour. Its long name, which also becomes
            // the molecule's name, is the full name for the key.
            final Template template = Template.createTemplate(mol, behaviour);
            template.setLongName(AminoAcidDictionary.getFullName(key));
            mols.add(template);
        }
    }

}
