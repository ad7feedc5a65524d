/*
 * Turns an RGfile parse tree into model objects by re-parsing each embedded molfile with the V2
 * molfile importer. The captured header text is prefixed to the root molfile and to every R-group
 * molfile before parsing. Each R-group becomes a one-alternative R definition in the first Markush
 * structure, which is created if needed. At the end, the root becomes a plain document molecule
 * when there is no Markush structure, and otherwise becomes the scaffold of the first one. Bond
 * styles from each temporary parsed document are copied into the target document.
 */
package com.beldetia.noam.importers.mdl.v2.rgfile;

import com.beldetia.noam.generative.grammars.MdlRgFileParser;
import com.beldetia.noam.generative.grammars.MdlRgFileParserBaseListener;
import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.mdl.v2.mol.MolV2ImporterFactory;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.utility.IdGenerator;

import java.util.Optional;

class RgFileModelBuildListener extends MdlRgFileParserBaseListener {

    /**
     * Reference id for the empty Markush structure created when an R-group is reached and the
     * document has no Markush structure yet.
     */
    private static final String REF_ID_FOR_MARKUSH = "Markush";
    private final ComponentFactory componentFactory;
    private final ChemicalDocument document;
    /**
     * Shared by the root and every R-group molecule, so their "m" ids are handed out in the order
     * their exit callbacks run.
     */
    private final IdGenerator moleculeRefIdGenerator;
    private Molecule rootMol;
    /**
     * Each exitRgroup call takes the next id, so the R definitions are numbered in the order their
     * blocks appear in the parse.
     */
    private final IdGenerator rDefIdGenerator;
    /**
     * Stays empty until exitHeader runs; a molfile handled before that is parsed with no header
     * prefix.
     */
    private String header = "";
    private Importer molV2Importer = new MolV2ImporterFactory().getImporter();

    RgFileModelBuildListener(final ChemicalDocument document,
                             final ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
        this.document = document;
        this.moleculeRefIdGenerator = new IdGenerator("m");
        this.rDefIdGenerator = new IdGenerator("R", 1);
    }

    @Override
    public void exitRgFile(final MdlRgFileParser.RgFileContext ctx) {
        // Relies on exitRoot having already set rootMol. The scaffold set here may replace one
        // that extractRootMol took from the root molfile's own Markush structure.
        if (document.getMarkushStructures().isEmpty()) {
            document.addMolecule(rootMol);
        } else {
            rootMol.setMarkushRole(MarkushRole.RGROUP_ROOT);
            document.getMarkushStructures().get(0).setScaffold(rootMol);
        }
    }

    /**
     * For each bond of mol, looks up a bond style in the display properties of otherDoc and sets
     * it in the display properties of the target document.
     */
    private void mergeBondStyles(final ChemicalDocument otherDoc, final Molecule mol) {
        for (Bond bond : mol.getBonds()) {
            final CustomDisplayProperties customProperties =
                otherDoc.getCustomDisplayProperties();
            final Optional<BondStyle> otherBondStyleOpt =
                customProperties
                    .getDisplayProperties(bond)
                    .flatMap(CustomBondDisplayProperties::getBondStyle);
            // A bond with no style in otherDoc leaves the target document's style for that bond
            // unchanged.
            otherBondStyleOpt.ifPresent(
                    style -> this.document.getCustomDisplayProperties().setBondStyle(bond, style));
        }
    }

    @Override
    public void exitHeader(final MdlRgFileParser.HeaderContext ctx) {
        // Kept verbatim so it can be prepended to the root and each R-group molfile.
        this.header = ctx.getText();
    }

    @Override
    public void exitRoot(final MdlRgFileParser.RootContext ctx) {
        // The header plus the root block forms one complete molfile, which the V2 importer parses
        // into a temporary document.
        final String molfile = this.header + ctx.molfile().getText();
        final ChemicalDocument root = this.molV2Importer.parse(molfile);
        extractRootMol(root);
        // Styles are read from the temporary document root, because the bonds of rootMol came from
        // that parse.
        mergeBondStyles(root, this.rootMol);
    }

    private void extractRootMol(final ChemicalDocument root) {
        // With no Markush content, the first parsed molecule is the root. Otherwise, the root's
        // first Markush structure is added to the target document, and the first Markush structure
        // of the target supplies the root.
        if (root.getMarkushStructures().isEmpty()) {
            this.rootMol = root.getMolecules().get(0);
        } else {
            this.document.addMarkushStructure(root.getMarkushStructures().get(0));
            this.rootMol = getRoot(this.document.getMarkushStructures().get(0));
        }
        // The importer-assigned id is replaced so the root takes the next "m" id from this
        // listener's sequence.
        this.rootMol.overrideReferenceId(this.moleculeRefIdGenerator.generateNextId());
    }

    private Molecule getRoot(final MarkushStructure markush) {
        final MarkushScaffold scaffold = markush.getScaffold();
        // Only molecule scaffolds are accepted; any other scaffold kind throws
        // UnsupportedOperationException and aborts the import.
        if (scaffold instanceof Molecule) {
            return (Molecule) scaffold;
        } else {
            throw new UnsupportedOperationException("Markush reactions not supported yet.");
        }
    }

    @Override
    public void exitRgroup(final MdlRgFileParser.RgroupContext ctx) {
        // The first R-group creates an empty Markush structure if the root brought none; later
        // R-groups reuse structure 0.
        if (this.document.getMarkushStructures().isEmpty()) {
            this.document.addMarkushStructure(
                    this.componentFactory.createEmptyMarkushStructure(REF_ID_FOR_MARKUSH));
        }

        final String molfile = this.header + ctx.molfile().getText();
        final ChemicalDocument rGroupDoc = this.molV2Importer.parse(molfile);
        // Only the first molecule of each R-group molfile is used.
        final Molecule rgroupMol = rGroupDoc.getMolecules().get(0);
        rgroupMol.setMarkushRole(MarkushRole.RDEFINITION_COMPONENT);
        rgroupMol.overrideReferenceId(this.moleculeRefIdGenerator.generateNextId());

        // Each R-group block yields its own definition with a single alternative. For example, two
        // blocks give two definitions with consecutive ids, both added to structure 0.
        final RDefinition rDefinition = new RDefinition(this.rDefIdGenerator.generateNextId());
        rDefinition.addAlternative(rgroupMol);
        this.document.getMarkushStructures().get(0).addRDefinition(rDefinition);
        mergeBondStyles(rGroupDoc, rgroupMol);
    }
}
