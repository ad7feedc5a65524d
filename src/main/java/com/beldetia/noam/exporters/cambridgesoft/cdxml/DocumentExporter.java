package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.display.CustomReactionDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.display.LabelPlacements;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.geom.FormatSpecifics;
import com.beldetia.noam.tools.model.finder.MoleculeCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Writes the whole CDXML document: the root element with the document display settings, the color
 * and font tables, and one page holding the fragments, graphics, bracketed groups, attached data
 * and reaction schemes.
 */
class DocumentExporter extends CdxmlExporterSupport {

    private final ChemicalDocument document;

    DocumentExporter(CdxmlExporterContext context) {
        super(context);
        this.document = context.getDocument();
    }

    @Override
    public void export() {
        appendLine("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        appendLine("<!DOCTYPE CDXML SYSTEM \"http://www.cambridgesoft.com/xml/cdxml.dtd\" >");
        beginElement("CDXML");
        appendDocumentAttributes();
        endElement();
        increaseIndentLevel();
        new ColorTableExporter(getContext()).export();
        appendFontTable();
        appendPage();
        decreaseIndentLevel();
        closeElementNoLineBreak();
    }

    /**
     * Plain chemical content writes no display settings; with defaults, they are applied to a copy
     * so the document's own properties stay unchanged.
     */
    private void appendDocumentAttributes() {
        // The readers take the structure's name from the Name of the document.
        new MoleculeCollector(document).getStream().flatMap(molecule -> molecule.getName().stream())
                .filter(name -> !name.isEmpty()).findFirst()
                .ifPresent(name -> appendAttributeWithSpace("Name", new Escaper().escape(name)));
        if (getContext().getExportFlavor() == ExportFlavor.CHEMICAL_CONTENT) {
            return;
        }
        DisplayProperties displayProperties = document.getDisplayProperties();
        if (getContext().getExportFlavor() == ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS) {
            displayProperties = displayProperties.copy();
            getContext().getDisplayDefaults().setDefaultsOptionally(displayProperties);
        }
        BondDisplayProperties bond = displayProperties.getBondDisplayProperties();
        bond.getBondLength().ifPresent(value -> appendAttributeWithSpace("BondLength", value));
        bond.getBoldBondWidth().ifPresent(value -> appendAttributeWithSpace("BoldWidth", value));
        bond.getBondHashSpacing().ifPresent(value -> appendAttributeWithSpace("HashSpacing", value));
        bond.getBondSpacing().ifPresent(value -> appendAttributeWithSpace("BondSpacingAbs", value));
        bond.getMargin().ifPresent(value -> appendAttributeWithSpace("MarginWidth", value));
        MoleculeDisplayProperties molecule = displayProperties.getMoleculeDisplayProperties();
        molecule.getRsVisible()
                .flatMap(rsVisibility -> new RsVisibilityConverter().convert(rsVisibility))
                .ifPresent(value -> appendAttributeWithSpace("ShowAtomStereo", value));
        molecule.getEzVisible()
                .ifPresent(visible -> appendAttributeWithSpace("ShowBondStereo", visible ? "yes" : "no"));
        displayProperties.getAtomDisplayProperties().getLabelFont()
                .ifPresent(font -> new LabelFontExporter(font, getContext()).export());
    }

    private void appendFontTable() {
        Map<String, String> fontIds = getContext().getFontTableManager().getFontIds();
        if (fontIds.isEmpty()) {
            return;
        }
        beginElement("fonttable");
        endElement();
        increaseIndentLevel();
        fontIds.forEach((family, id) -> {
            beginElement("font");
            appendAttributeWithSpace("id", id);
            appendAttributeWithSpace("charset", "iso-8859-1");
            appendAttributeWithSpace("name", new Escaper().escape(family));
            selfCloseElement();
        });
        decreaseIndentLevel();
        closeElement();
    }

    private void appendPage() {
        beginElement("page");
        appendAttributeWithSpace("id", getContext().getNextId());
        endElement();
        increaseIndentLevel();
        // Fragment ids are recorded so the reaction steps can refer to their components.
        Map<Molecule, String> fragmentIds = new HashMap<>();
        List<Molecule> molecules = new MoleculeCollector(document).getStream().toList();
        // The alternatives of the R-definitions are written in their alternative groups.
        Set<Molecule> alternatives = document.getMarkushStructures().stream()
                .flatMap(markush -> markush.getRDefinitionNames().stream().map(markush::getRDefinition))
                .flatMap(rDefinition -> rDefinition.getAlternatives().stream())
                .collect(Collectors.toSet());
        List<Molecule> fragments = molecules.stream().filter(molecule -> !alternatives.contains(molecule)).toList();
        fragments.forEach(molecule -> {
            MoleculeExporter moleculeExporter = new MoleculeExporter(molecule, getContext());
            moleculeExporter.export();
            fragmentIds.put(molecule, moleculeExporter.getExportedId());
        });
        appendAltGroups(fragments);
        CdxmlGraphicalElementVisitor graphicalVisitor = new CdxmlGraphicalElementVisitor(getContext());
        document.getGraphicalElements().forEach(graphicalVisitor::dispatchVisit);
        // The arrows of the reactions are written too, for the steps that refer to them.
        document.getReactions().forEach(reaction -> document.getCustomDisplayProperties()
                .getDisplayProperties(reaction)
                .flatMap(CustomReactionDisplayProperties::getReactionArrow)
                .filter(arrow -> !document.getGraphicalElements().contains(arrow))
                .ifPresent(graphicalVisitor::dispatchVisit));
        molecules.forEach(this::appendGroups);
        document.getAttachedData().forEach(data -> new AttachedDataExporter(data, getContext()).export());
        document.getReactions().forEach(reaction -> {
            ReactionExporterContext reactionContext = new ReactionExporterContext(getContext(), fragmentIds);
            reactionContext.setReaction(reaction);
            new ReactionExporter(reactionContext).export();
        });
        decreaseIndentLevel();
        closeElement();
    }

    /**
     * The R-definitions are written one below the other, under the fragments, so that no fragment
     * lies in the box of a group it is not a member of.
     */
    private void appendAltGroups(List<Molecule> fragments) {
        List<Point> locations = fragments.stream()
                .flatMap(Molecule::getAtoms)
                .map(Atom::getLocation)
                .flatMap(Optional::stream)
                .toList();
        double left = locations.stream().mapToDouble(Point::getX).min().orElse(0);
        double top = locations.stream().mapToDouble(Point::getY).min().orElse(0);
        for (MarkushStructure markush : document.getMarkushStructures()) {
            for (String name : markush.getRDefinitionNames()) {
                RDefinition rDefinition = markush.getRDefinition(name);
                top -= FormatSpecifics.CC_BOND_LENGTH_IN_ANGSTROM;
                AltGroupExporter altGroupExporter = new AltGroupExporter(rDefinition, new Point(left, top), getContext());
                altGroupExporter.export();
                top = altGroupExporter.getBottom();
            }
        }
    }

    /**
     * General groups have their brackets written inside their fragment, so only the bracketed
     * group is written here. Repeating units get their brackets here, then their bracketed group.
     * Link nodes are not repeating units in CDXML and are left out.
     */
    private void appendGroups(Molecule molecule) {
        molecule.getGroups().forEach(group -> {
            if (group instanceof GeneralGroup generalGroup) {
                new GeneralGroupExporter(generalGroup, getContext()).export();
            } else if (group instanceof RepeatingUnit repeatingUnit
                    && repeatingUnit.getMdlConvention().filter(c -> c == MdlConventionRU.LINK_NODE).isEmpty()) {
                appendRepeatingUnitBrackets(repeatingUnit);
                new RepeatingUnitExporter(repeatingUnit, getContext()).export();
            }
        });
    }

    /**
     * Every bracket carries the usage, pattern and flip of the unit; the first one also carries
     * the repetition label, placed on the unified bounds of all brackets when a placement is set.
     */
    private void appendRepeatingUnitBrackets(RepeatingUnit repeatingUnit) {
        List<Bracket> brackets = getContext().getGroupBracketManager().getBrackets(repeatingUnit);
        String bracketUsage = repeatingUnit.getMdlConvention()
                .map(convention -> new MdlConventionRUConverter().convert(convention))
                .orElse("SRU");
        LabelPlacement valuePlacement = getContext().getDocument().getCustomDisplayProperties()
                .getDisplayProperties(repeatingUnit)
                .flatMap(CustomGroupDisplayProperties::getLabelPlacements)
                .flatMap(LabelPlacements::getRepetitionValue)
                .orElse(null);
        for (int i = 0; i < brackets.size(); i++) {
            BracketExporter bracketExporter = new BracketExporter(brackets.get(i), getContext(), bracketUsage);
            repeatingUnit.getRepetitionPattern().ifPresent(bracketExporter::setRepetitionPattern);
            repeatingUnit.isFlipped().ifPresent(bracketExporter::setFlipped);
            String label = repeatingUnit.getRepetitionLabel();
            if (0 == i && null != label && !label.isEmpty()) {
                Point location = null == valuePlacement ? null
                        : new LabelPlacementCalculator(new BoundsUnifier(brackets).getUnifiedBounds(), valuePlacement)
                                .calculate();
                bracketExporter.addObjectTag(new ObjectTag(location, List.of(new FormattedText(label)), "bracketusage"));
            }
            bracketExporter.export();
        }
    }
}
