/*
 * Converts one molecule to CXON text. `convert` works on a clone that keeps the ids, cleans it in
 * 2D if it has no coordinates but carries parity, and wraps it in a document. It then turns that
 * document into a chemical document model and exports it with a context. That context is built
 * from the export flavor and the collected parameters. The flavor comes from a parsed option if
 * there was one, otherwise from a "saveproperties" boolean in the GUI property containers.
 * `globalGUIProperties` and the option fields are filled by `open`, the setter and `parseOption`
 * before `convert` reads them.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.util.LocaleUtil;
import beldetia.marvin.util.OptionDescriptor;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.prop.MBooleanProp;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.exporters.Parameter;
import com.beldetia.noam.exporters.beldetia.cxon.CxonParameter;
import com.beldetia.noam.exporters.exceptions.ExporterException;
import com.beldetia.noam.io.beldetia.cxon.CxonDisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

public class CxonExport extends MolExportModule {

    /**
     * Set by `parseFlavors` when the options name a flavor; once set it overrides the
     * property-based choice for every later `convert`.
     */
    private ExportFlavor exportFlavorFromOpts;
    /**
     * Fallback GUI properties, installed into any exported document that has no container of its
     * own.
     */
    private MPropertyContainer globalGUIProperties;
    /**
     * Collected by `parsePrettifying`; each match adds another entry and the list is never
     * cleared.
     */
    private final List<Parameter> parameters = new ArrayList<>(5);

    public boolean isCleanable() {
        return false;
    }

    /**
     * Stores the properties first so `getExportFlavor` can fall back on them, then lets the
     * superclass handle the options.
     */
    public Object open(String fmtopts, MPropertyContainer props) throws MolExportException {
        globalGUIProperties = props;
        return super.open(fmtopts,props);
    }

    public void setGlobalGUIProperties(MPropertyContainer ggp){
        globalGUIProperties = ggp;
    }


    @Override
    public Object convert(Molecule mol) throws MolExportException {

        NOAMExporter exporter = new NOAMExporter();
        // The clone absorbs the contraction flag, the cleaning and any new document, so the
        // caller's molecule is left untouched.
        Molecule cloned = cloneWithId(mol);
        cloned.setGUIContracted(true);

        ChemicalDocument modelDocument;
        // Dimension 0 means no coordinates; a 2D clean runs only when at least one atom has parity
        // other than 0 or 3.
        if(cloned.getDim() == 0 && hasParityInfo(cloned)){
            //prevent __undefined stereo in the output.
            Cleaner.clean(cloned,2);
        }

        MDocument doc = cloned.getDocument();

        // A molecule that belongs to no document is wrapped in a new one so the converter always
        // gets a document.
        if(doc == null){
            doc = new MDocument(cloned);
        }

        DocumentExporterContext context = createExporterContext(doc);

        // The converter depends on the flavor, so the flavor must be resolved in the context
        // before conversion.
        Converter<MDocument, ChemicalDocument> converter = new CclToNoamConverterFactory().getCclDocumentConverter(context.getExportFlavor());

        try {
            modelDocument = converter.convert(doc);
            // The exported bytes are decoded with the platform default charset.
            return new String(exporter.export(modelDocument, context));
        } catch (ExporterException e) {
            throw new MolExportException("CXON Export failed", e);
        }

    }


    private DocumentExporterContext createExporterContext(MDocument doc) {
        ExportFlavor exportFlavor = getExportFlavor(doc);
        // Snapshots the parameters collected so far; options parsed later do not affect this
        // context.
        Parameter[] params = parameters.toArray(new Parameter[0]);
        DocumentExporterContext ctx = DocumentExporterContext.builder()
                .toCxon()
                .withExportFlavor(exportFlavor)
                .withParameters(params)
                .build();
        ctx.setDisplayDefaults(new CxonDisplayDefaults(DefaultComponentFactory.INSTANCE));

        return ctx;
    }

    /**
     * Returns true at the first atom whose parity is neither 0 nor 3. For example, parities [0, 3,
     * 1] return true at the third atom, and a molecule with no atoms returns false.
     */
    private boolean hasParityInfo(MoleculeGraph molg) {
        for (int i = 0; i < molg.getAtomCount(); i++) {
            if (molg.getParity(i) == 0
                    || molg.getParity(i) == 3) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the ids of the molecule, its R-group root and members, or its reactants, products and
     * agents onto the clone by index. This relies on the clone having the same structure and
     * counts as the original.
     */
    private Molecule cloneWithId(Molecule mol){
        Molecule clone = mol.cloneMoleculeWithDocument();
        if(mol instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) mol;
            RgMolecule rgCloned = (RgMolecule) clone;
            rgCloned.getRoot().setId(rgMol.getRoot().getId());
            for (int i = 0; i < rgCloned.getRgroupCount(); i++) {
                for (int j = 0; j < rgCloned.getRgroupMemberCount(i); j++) {
                    rgCloned.getRgroupMember(i, j).setId(rgMol.getRgroupMember(i, j).getId());
                }
            }
        } else if((Object) mol instanceof RxnMolecule) {
            RxnMolecule rxn = (RxnMolecule) (Object) mol;
            RxnMolecule rxnClone = (RxnMolecule) (Object) clone;

            cloneId(rxn.getReactants(),rxnClone.getReactants());
            cloneId(rxn.getProducts(),rxnClone.getProducts());
            cloneId(rxn.getAgents(),rxnClone.getAgents());
        }
        clone.setId(mol.getId());
        return clone;

    }

    /**
     * Index-wise copy; `clone` must be at least as long as `original`.
     */
    private void cloneId(Molecule[] original, Molecule[] clone) {
        for (int i = 0; i < original.length; i++) {
            clone[i].setId(original[i].getId());
        }
    }

    /**
     * The option flavor wins; otherwise the document's own container, if any, overrides the global
     * one. For example, if the global properties say true and the document has no container, the
     * document adopts the global one and the result is `STYLED_DOCUMENT_WITH_DEFAULTS`. If the
     * document's own container holds false, the result is `STYLED_DOCUMENT`.
     */
    private ExportFlavor getExportFlavor(MDocument doc) {
        if(exportFlavorFromOpts != null){
            return exportFlavorFromOpts;
        }
        boolean include = false;
        MPropertyContainer docPropContainer = doc.getGUIPropertyContainer();

        if (globalGUIProperties != null) {
            if (docPropContainer == null) {
                // Side effect on the exported document: it now shares the global container.
                doc.setGUIPropertyContainer(globalGUIProperties);
            }
            include = includeSaveproperties(globalGUIProperties);
        }

        if (doc.getGUIPropertyContainer() != null) {
            include = includeSaveproperties(doc.getGUIPropertyContainer());
        }
        return include ? ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS : ExportFlavor.STYLED_DOCUMENT;
    }

    private boolean includeSaveproperties(MPropertyContainer guiPropertyContainer) {
       // Only an `MBooleanProp` counts; a missing property or one of another type yields false.
       return Optional.ofNullable(guiPropertyContainer.get("saveproperties"))
               .filter(MBooleanProp.class::isInstance)
               .map(MBooleanProp.class::cast)
               .map(MBooleanProp::booleanValue)
               .orElse(false);
    }

    /**
     * Tries the superclass, then the flavors, then prettify; each returns the index unchanged when
     * nothing matched, so the first parser that advances wins.
     */
    @Override
    protected int parseOption(String options, int index) {
        int superParseOutputIndex = super.parseOption(options, index);
        if (superParseOutputIndex != index) {
            return superParseOutputIndex;
        }
        int newIndex = parseFlavors(options, index);
        if (newIndex != index) {
            return newIndex;
        }
        return parsePrettifying(options, index);
    }

    /**
     * Flavor names are tried in enum declaration order, and the first name that starts at the
     * index is taken. If one name is a prefix of a later one, the earlier name wins. On a match
     * the index moves just past the name.
     */
    private int parseFlavors(String options, int index) {
        for (ExportFlavor exportFlavor : ExportFlavor.values()) {
            String optionsPart = options.substring(index);
            String exportFlavorName = exportFlavor.name();
            if (optionsPart.indexOf(exportFlavorName) == 0) {
                exportFlavorFromOpts = exportFlavor;
                return index + exportFlavorName.length();
            }
        }
        return index;
    }

    protected void getOptionDescriptors(String fmtname, String optnames, List<OptionDescriptor> l) {
        super.getOptionDescriptors(null, optnames, l);

        // Loads the localized option descriptions for this class and adds them to the list.
        ResourceBundle rc = LocaleUtil.getResourceBundle(CxonExport.class.getName(), null);
        getOptionDescriptors(rc, fmtname, optnames, l);
    }


    private int parsePrettifying(String options, int index) {
        String optionsPart = options.substring(index);
        if(optionsPart.indexOf(CxonParameter.PRETTIFY.toString()) == 0) {
            parameters.add(CxonParameter.PRETTIFY);
            return index + 1;
        }
        return index;
    }

}
