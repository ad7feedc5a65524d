/*
 * Writes a ChemicalDocument as an XML cml document. export() locks the shared atom-set map,
 * rebuilds atom format sets from the document's custom atom fonts and colors, then writes the XML
 * declaration, the cml root, an optional display-property header and the MDocument element. The
 * body is rendered first into a separate writer by the nested DocumentBodyExporter, so MDocument
 * can be self-closed when the body is empty. Set ids computed here feed both the MDocument
 * attributes and, through ATOM_SET_MAP, the per-atom export.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomMoleculeDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.markush.RLogic;
import com.beldetia.noam.tools.fragment.Fuser;
import com.beldetia.noam.tools.model.finder.ReactionCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * MrvDocument converter class.
 * Input: ChemicalDocument
 * Output: MrvWriter
 */
class DocumentExporter extends MrvExporterSupport {

    /**
     * Written into both the schemaLocation file name and the version attribute of the cml root.
     */
    private static final String SCHEMA_VERSION = "18.11.0";
    /**
     * Maps an atom format key (encoded font, then ':', then hex color, either side possibly empty)
     * to its set id; ids start at 1 and grow by one for each new key.
     */
    private final Map<String, Integer> ATOM_FORMAT_HASH_MAP = new HashMap<>();
    /**
     * Static and shared: export() refills it for its own document while holding its lock, and
     * AtomExporter reads it within that export.
     */
    static final Map<Atom, Integer> ATOM_SET_MAP = new HashMap<>();

    private final ChemicalDocument document;
    private final MrvExporterContext context;

    /**
     * Constructor of MrvDocumentExporter.
     *
     * @param document ChemicalDocument to export.
     * @param context  The export context.
     */
    DocumentExporter(ChemicalDocument document, MrvExporterContext context) {
        super(context.getWriter());
        this.context = context;
        this.document = document;
    }

    /**
     * Assigns set ids only for atoms of the document's molecule list.
     */
    private void computeAtomSets() {
        for (Molecule molecule : document.getMolecules()) {
            molecule.getAtoms().forEach(this::computeAtomSetForAtom);
        }
    }

    /**
     * Atoms without custom display properties, or with neither a font nor a color, get no set and
     * stay out of ATOM_SET_MAP.
     */
    private void computeAtomSetForAtom(Atom atom) {
        Optional<CustomAtomDisplayProperties> cdpOpt = document.getCustomDisplayProperties().getDisplayProperties(atom);
        if (cdpOpt.isPresent()) {
            Optional<NoamFont> atomFontOpt = cdpOpt.get().getAtomFont();
            Optional<Color> atomColorOpt = cdpOpt.get().getAtomColor();
            if (atomFontOpt.isEmpty() && atomColorOpt.isEmpty()) {
                return;
            }
            // Font-only keys end in ':' and color-only keys start with it; for example a bold 12
            // Arial font with no color gives "Arial-BOLD-12:". calculateAtomSetValues later splits
            // the key apart again.
            String hash = "";
            if (atomFontOpt.isPresent()) {
                hash += new FontEncoder().encode(atomFontOpt.get());
            }
            hash += ":";
            if (atomColorOpt.isPresent()) {
                hash += atomColorOpt.get().toHexString();
            }
            // A new key gets the largest existing id plus one: with keys already numbered 1 and 2,
            // the next distinct format becomes set 3. Atoms with the same font and color share one
            // id.
            if (!ATOM_FORMAT_HASH_MAP.containsKey(hash)) {
                OptionalInt maxSetId = ATOM_FORMAT_HASH_MAP.values().stream().mapToInt(x -> x).max();
                int setId = 1;
                if (maxSetId.isPresent()) {
                    setId = maxSetId.getAsInt() + 1;
                }
                ATOM_FORMAT_HASH_MAP.put(hash, setId);
            }
            Integer setId = ATOM_FORMAT_HASH_MAP.get(hash);
            ATOM_SET_MAP.put(atom, setId);
        }
    }

    @Override
    public void export() {
        // The lock is held across the whole write, including the body export that reads
        // ATOM_SET_MAP, so two exports wait for each other rather than mixing their set ids.
        synchronized (ATOM_SET_MAP) {
            // Both maps must be reset before computeAtomSets, otherwise set ids and atoms from
            // an earlier document would leak into this export.
            ATOM_FORMAT_HASH_MAP.clear();
            ATOM_SET_MAP.clear();
            // Set ids must exist before the MDocument attributes and the atom elements are
            // written.
            computeAtomSets();
            appendLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            openCml();
            increaseIndentLevel();
            // The header, when there is one, comes before MDocument inside cml.
            appendDisplayPropertyHeaderIfApplicable();
            appendDocumentBody();
            decreaseIndentLevel();
            closeCml();
        }
    }

    /**
     * If the buffered body is empty, MDocument is written as a self-closing element; otherwise its
     * start tag is ended, the body is appended, and the element is closed.
     */
    private void appendDocumentBody() {
        beginElement("MDocument");
        appendMDocumentAttributes();
        DocumentWriter bodyWriter = getExportedDocumentBodyWriter();
        if (bodyWriter.isEmpty()) {
            selfCloseElement();
        } else {
            endElement();
            context.getWriter().append(bodyWriter);
            closeElement();
        }
    }

    private DocumentWriter getExportedDocumentBodyWriter() {
        // A new writer with one more indent level, and a context bound to it, so the body's output
        // can be checked for emptiness before the parent tag is finished.
        DocumentWriter bodyWriter = context.getWriter().newInstance();
        bodyWriter.increaseIndentLevel();
        new DocumentBodyExporter(document, context.newInstance(bodyWriter)).export();
        return bodyWriter;
    }

    private void appendMDocumentAttributes() {
        // Values are sorted as strings, not by set id, so "10:..." comes before "2:..." in the
        // joined attribute.
        List<String> atomSetRGBValues = new ArrayList<>();
        List<String> atomSetFontValues = new ArrayList<>();
        calculateAtomSetValues(atomSetRGBValues, atomSetFontValues);
        if (!atomSetRGBValues.isEmpty()) {
            appendAttributeWithSpace("atomSetRGB", atomSetRGBValues.stream().sorted().collect(Collectors.joining(",")));
        }
        // bondSetRGB comes from the context and is written between the two atom-set attributes.
        context.getBondSetRGB().ifPresent(bondSetRgb -> appendAttributeWithSpace("bondSetRGB", bondSetRgb));
        if (!atomSetFontValues.isEmpty()) {
            appendAttributeWithSpace("atomSetFont", atomSetFontValues.stream().sorted().collect(Collectors.joining(",")));
        }
    }

    private void calculateAtomSetValues(Collection<String> atomSetRGBValues, Collection<String> atomSetFontValues) {
        for (Map.Entry<String, Integer> atomSetEntry : ATOM_FORMAT_HASH_MAP.entrySet()) {
            // With limit 2 the key splits at the first ':' only; "Arial-PLAIN-10:" gives font
            // "Arial-PLAIN-10" and an empty color, so only an atomSetFont entry is added.
            String[] hashParts = atomSetEntry.getKey().split(":", 2);
            String font = hashParts[0];
            String color = hashParts[1];

            if (!color.isEmpty()) {
                // Entries take the form "setId:value", for example "3:" followed by the hex color.
                atomSetRGBValues.add(atomSetEntry.getValue() + ":" + color);
            }
            if (!font.isEmpty()) {
                atomSetFontValues.add(atomSetEntry.getValue() + ":" + font);
            }
        }
    }

    private void appendDisplayPropertyHeaderIfApplicable() {
        // CHEMICAL_CONTENT writes no header. STYLED_DOCUMENT_WITH_DEFAULTS fills defaults into a
        // copy, so the document's own properties stay unchanged. Any other flavor uses the
        // document's properties as they are.
        if (context.getExportFlavor() == ExportFlavor.CHEMICAL_CONTENT) {
            return;
        }
        DisplayProperties displayProperties = document.getDisplayProperties();
        if (context.getExportFlavor() == ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS) {
            displayProperties = displayProperties.copy();
            context.getDisplayDefaults().setDefaultsOptionally(displayProperties);
        }
        DocumentWriter mHeadWriter = context.getWriter().newInstance();
        new MHeadExporter(displayProperties, mHeadWriter).export();
        // The header is rendered into its own writer and dropped when it reduces to an empty
        // element.
        if (!mHeadIsEmpty(mHeadWriter)) {
            writer.append(mHeadWriter);
        }
    }

    private boolean mHeadIsEmpty(DocumentWriter mHeadWriter) {
        String exportedMHead = mHeadWriter.toString();
        // Whitespace is removed first so indentation and line breaks don't matter: "<MHead>\n
        // </MHead>" becomes "<MHead></MHead>". Finding either of the two empty elements anywhere
        // in the output drops the whole header.
        String sanitized = exportedMHead.replaceAll("\\s+", "");
        return sanitized.contains("<MHead></MHead>") || sanitized.contains("<MarvinGUI></MarvinGUI>");
    }

    private void closeCml() {
        // The root is the last element written, closed without a trailing line break.
        closeElementNoLineBreak();
    }

    private void openCml() {
        // Namespace, schema location and version attributes are appended as raw text between the
        // start of the tag and its end.
        beginElement("cml");
        append(" xmlns=\"http://www.beldetia.com\"");
        append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        append(" xsi:schemaLocation=\"http://www.beldetia.com/marvin/schema/mrvSchema_" + SCHEMA_VERSION + ".xsd\"");
        append(" version=\"BeldeTia file format v" + SCHEMA_VERSION + ", generated by vunknown\"");
        endElement();
    }

    /**
     * Writes MDocument's children into the body writer in a fixed order: the chemical structure,
     * then NoStructure elements, then graphical elements. A document with no molecules, reactions,
     * Markush structures or graphical elements yields no output, which lets the outer exporter
     * self-close MDocument.
     */
    private static class DocumentBodyExporter extends MrvExporterSupport {

        private final ChemicalDocument document;
        private final MrvExporterContext context;

        DocumentBodyExporter(ChemicalDocument document, MrvExporterContext exporterContext) {
            super(exporterContext.getWriter());
            this.document = document;
            context = exporterContext;
        }

        @Override
        public void export() {
            appendChemicalContent();
            appendGraphicalElements();
        }

        private void appendChemicalContent() {
            appendChemicalStruct();
            appendNoStructureMolecules();
        }

        private void appendNoStructureMolecules() {
            // No-structure molecules are gathered from the top-level molecules first, then from
            // each reaction's reactants, products and agents, in that order.
            Stream<Molecule> noStructures = Stream.concat(getNoStructuresFromMolecules(), getNoStructuresFromReactions());
            noStructures.forEach(this::appendNoStructureMolecule);
        }

        private Stream<Molecule> getNoStructuresFromMolecules() {
            return document.getMolecules().stream()
                    .filter(m -> m.getNature() == MoleculeNature.NO_STRUCTURE);
        }

        private Stream<Molecule> getNoStructuresFromReactions() {
            return document.getReactions().stream()
                    .flatMap(this::getNoStructuresFromReaction);
        }

        private Stream<Molecule> getNoStructuresFromReaction(Reaction reaction) {
            Stream<Molecule> s = Stream.concat(getNoStructures(reaction.getReactants()), getNoStructures(reaction.getProducts()));
            return Stream.concat(s, getNoStructures(reaction.getAgents()));
        }

        private Stream<Molecule> getNoStructures(List<Molecule> molecules) {
            return molecules.stream()
                    .filter(m -> m.getNature() == MoleculeNature.NO_STRUCTURE);
        }

        private void appendNoStructureMolecule(Molecule molecule) {
            beginElement("NoStructure");
            // x, y and z are written only when custom display properties supply a location, and
            // they come before molRef, which is always written.
            document.getCustomDisplayProperties().getDisplayProperties(molecule)
                    .flatMap(CustomMoleculeDisplayProperties::getLocation)
                    .ifPresent(this::appendNoStructureLocation);
            appendAttributeWithSpace("molRef", molecule.getReferenceId());
            selfCloseElement();
        }

        private void appendNoStructureLocation(Point location) {
            appendAttributeWithSpace("x", location.getX());
            appendAttributeWithSpace("y", location.getY());
            appendAttributeWithSpace("z", location.getZ());
        }

        private void appendChemicalStruct() {
            /*
             * No structure only molecules are treated as graphical objects, so they will not be
             * serialized in MChemicalStruct/MolArray
             */
            List<Molecule> plainMolecules = document.getMolecules().stream()
                    .filter(m -> m.getNature() != MoleculeNature.NO_STRUCTURE)
                    .toList();
            // MChemicalStruct is omitted when there is nothing to put in it; Markush structures
            // alone still open it for their R-definitions.
            if (plainMolecules.isEmpty() && document.getReactions().isEmpty() && document.getMarkushStructures().isEmpty()) {
                return;
            }
            beginElement("MChemicalStruct");
            endElement();
            increaseIndentLevel();
            // Inside MChemicalStruct the order is the fused molecule, then the reactions, then the
            // R-group definitions.
            appendMolecules(plainMolecules);
            appendReactions();
            appendRdefinitions();
            decreaseIndentLevel();
            closeElement();
        }

        private void appendGraphicalElements() {
            // One visitor serves all graphical elements, so they all take ids from the same
            // generator.
            GraphicalElementVisitor graphicalVisitor = new ExporterGraphicalElementVisitor(writer);
            document.getGraphicalElements()
                    .forEach(graphicalVisitor::dispatchVisit);
        }

        private void appendMolecules(List<Molecule> plainMolecules) {
            List<MarkushStructure> markushStructures = document.getMarkushStructures();
            // Only scaffolds that are Molecule instances are kept; scaffolds of any other type are
            // not fused.
            List<Molecule> scaffoldMolecules = markushStructures.stream()
                    .map(MarkushStructure::getScaffold)
                    .filter(Molecule.class::isInstance)
                    .map(Molecule.class::cast)
                    .toList();
            if (plainMolecules.isEmpty() && scaffoldMolecules.isEmpty()) {
                return;
            }
            List<Molecule> allMolecules = Stream.concat(plainMolecules.stream(), scaffoldMolecules.stream()).toList();
            // Plain molecules and scaffolds are fused into one molecule that gets the reference id
            // of the first in the list (a plain molecule if there is one, otherwise the first
            // scaffold), and it is exported once. The check above guarantees the list is
            // non-empty.
            Molecule fused = new Fuser(document).fuse(allMolecules, allMolecules.get(0).getReferenceId());
            new MoleculeExporter(fused, context).export();
        }

        private void appendReactions() {
            new ReactionCollector(document).getStream()
                    .forEach(r -> new ReactionExporter(r, context).export());
        }

        private void appendRdefinitions() {
            // Structures are handled in list order, and each one's R-definitions in the natural
            // order of their names.
            document.getMarkushStructures()
                    .forEach(markush -> markush.getRDefinitionNames().stream()
                            .sorted()
                            .map(markush::getRDefinition)
                            .forEach(rDef -> appendRdefinition(markush, rDef)));
        }

        private void appendRdefinition(MarkushStructure markushStructure, RDefinition rDefinition) {
            beginElement("Rgroup");
            appendAttributeWithSpace("rgroupID", getRIndex(rDefinition.getName()));
            // R-logic attributes appear only when the structure has a logic that targets this
            // definition; thenR, rlogicRange and restH are each optional.
            getRLogic(markushStructure, rDefinition).ifPresent(rl -> {
                rl.getThenRDefinition().ifPresent(rdef ->
                        appendAttributeWithSpace("thenR", getRIndex(rdef.getName())));
                rl.getOccurrenceCount().ifPresent(occurrenceCount ->
                        appendAttributeWithSpace("rlogicRange", occurrenceCount));
                if (rl.isRestH()) {
                    appendAttributeWithSpace("restH", "on");
                }
            });
            endElement();
            increaseIndentLevel();
            // Each alternative is exported as a full molecule, nested one level deeper inside
            // Rgroup.
            rDefinition.getAlternatives().forEach(alt -> new MoleculeExporter(alt, context).export());
            decreaseIndentLevel();
            closeElement();
        }

        /**
         * Matches by identity, not equals, and uses only the first logic that targets this
         * definition.
         */
        private Optional<RLogic> getRLogic(MarkushStructure markushStructure, RDefinition rDefinition) {
            return markushStructure.getRLogics().stream()
                    .filter(rl -> rl.getTargetRDefinition() == rDefinition)
                    .findFirst();
        }
    }
}
