/*
 * Gathers the colors, fonts and points that a chemical document refers to. Each of the three
 * getters calls collect(). On the first call, collect() walks the document in a fixed order:
 * molecules, document-wide display defaults, per-object custom display properties, graphical
 * elements, calculation boxes and electrons. Each step pushes values into one of three stream
 * builders, and these are then turned into lists and cached, so later calls reuse the same
 * results. Values keep their encounter order and duplicates are not removed.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomMoleculeDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.Image;
import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.graphical.WithFill;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;
import com.beldetia.noam.tools.model.finder.GroupCollector;
import com.beldetia.noam.tools.model.finder.MoleculeCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

class ModelCollector {

    /**
     * Source document; when it is null, each getter returns an empty list and nothing is
     * collected.
     */
    private final ChemicalDocument document;
    /**
     * Accumulators that the process methods feed directly as Consumers. A Stream.Builder can be
     * built only once and rejects values after building, so every value must be added before
     * collect() builds them.
     */
    private final Stream.Builder<Color> colorBuilder;
    private final Stream.Builder<NoamFont> fontBuilder;
    private final Stream.Builder<Point> pointBuilder;

    /**
     * Results cached by collect(). They are null until the first collection and then all three are
     * set together, which is what collect() tests to skip repeated work.
     */
    private List<Color> colors;
    private List<NoamFont> fonts;
    private List<Point> locations;

    ModelCollector(ChemicalDocument document) {
        this.document = document;
        this.colorBuilder = Stream.builder();
        this.fontBuilder = Stream.builder();
        this.pointBuilder = Stream.builder();
    }

    /**
     * Returns a fresh mutable copy on each call, as do the two getters below. Callers can change
     * it without touching the cached list, which toList made unmodifiable.
     */
    List<Color> getColors() {
        if (document == null) {
            return List.of();
        }

        collect();

        return new ArrayList<>(colors);
    }

    List<NoamFont> getFonts() {
        if (document == null) {
            return List.of();
        }

        collect();

        return new ArrayList<>(fonts);
    }

    List<Point> getLocations() {
        if (document == null) {
            return List.of();
        }

        collect();

        return new ArrayList<>(locations);
    }

    /**
     * The guard makes the body run at most once, because a second pass would call build() again on
     * the same builders, which throws IllegalStateException. The order of the process calls fixes
     * the order within each list. For example, a document default line color always precedes a
     * text box's font color, because display defaults are processed before graphical elements.
     */
    private void collect() {
        if (colors != null || fonts != null || locations != null) {
            return;
        }

        processMolecules();
        processDisplayProperties();
        processCustomDisplayProperties();
        processGraphicalElements();
        processCalculationBoxes();
        processElectrons();

        // All three lists are built only after every process method has run, so no value is added
        // to a builder that is already built.
        colors = colorBuilder.build().toList();
        fonts = fontBuilder.build().toList();
        locations = pointBuilder.build().toList();
    }

    /**
     * Adds the location of every atom and of every abbreviation group in each molecule; atoms or
     * groups without a location add nothing. Only points are gathered here, never colors or fonts.
     */
    private void processMolecules() {
        new MoleculeCollector(document)
                .getStream()
                .forEach(molecule -> {
                    // The builder itself is handed to ifPresent because Stream.Builder extends
                    // Consumer; the same pattern is used throughout this class.
                    molecule.getAtoms().forEach(atom -> atom.getLocation().ifPresent(pointBuilder));

                    new GroupCollector(molecule)
                            .getStream()
                            .filter(Abbreviation.class::isInstance)
                            .map(Abbreviation.class::cast)
                            .forEach(abbreviation -> abbreviation.getLocation().ifPresent(pointBuilder));
                });
    }

    /**
     * Document-wide defaults: up to two colors and a font at document level, then up to three
     * colors and a font from the atom display defaults.
     */
    private void processDisplayProperties() {
        final DisplayProperties displayProperties = document.getDisplayProperties();

        displayProperties.getDefaultLineColor().ifPresent(colorBuilder);
        displayProperties.getDefaultFillColor().ifPresent(colorBuilder);
        displayProperties.getPropertyLabelFont().ifPresent(fontBuilder);

        final AtomDisplayProperties atomDisplayProperties = displayProperties.getAtomDisplayProperties();

        atomDisplayProperties.getChargeColor().ifPresent(colorBuilder);
        atomDisplayProperties.getMapColor().ifPresent(colorBuilder);
        atomDisplayProperties.getStereoLabelColor().ifPresent(colorBuilder);
        atomDisplayProperties.getLabelFont().ifPresent(fontBuilder);
    }

    /**
     * Per-object overrides for atoms, bonds, groups and molecules. Each object in a customized
     * list is looked up again for its properties, and an object whose lookup is empty contributes
     * nothing.
     */
    private void processCustomDisplayProperties() {
        final List<Atom> customizedAtoms = document.getCustomDisplayProperties().getCustomizedAtoms();
        customizedAtoms
                .forEach(atom ->
                        document.getCustomDisplayProperties().getDisplayProperties(atom)
                                .ifPresent(properties -> {
                                    properties.getAtomColor().ifPresent(colorBuilder);
                                    properties.getChargeColor().ifPresent(colorBuilder);
                                    properties.getMapColor().ifPresent(colorBuilder);
                                    properties.getStereoLabelColor().ifPresent(colorBuilder);
                                    properties.getAtomFont().ifPresent(fontBuilder);
                                    // The label's text runs contribute their text color,
                                    // background color and font through processFormattedTexts.
                                    processFormattedTexts(properties.getFormattedLabel());
                                    properties.getChargeLocation().ifPresent(pointBuilder);
                                    properties.getMapLocation().ifPresent(pointBuilder);
                                    properties.getStereoLocation().ifPresent(pointBuilder);
                                    // A custom atom number adds a point only when it has a
                                    // location; flatMap collapses the two optional levels into
                                    // one.
                                    properties
                                            .getCustomAtomNumber()
                                            .flatMap(CustomAtomNumber::getLocation)
                                            .ifPresent(pointBuilder);
                                })
                );

        final List<BondLike> customizedBonds = document.getCustomDisplayProperties().getCustomizedBonds();
        customizedBonds
                .forEach(bond ->
                        document.getCustomDisplayProperties().getDisplayProperties(bond)
                                .ifPresent(properties -> {
                                    properties.getBondColor().ifPresent(colorBuilder);
                                    properties.getPositionVariationHighlightColor().ifPresent(colorBuilder);
                                    properties.getStartLocation().ifPresent(pointBuilder);
                                    properties.getEndLocation().ifPresent(pointBuilder);
                                    properties.getStereoLocation().ifPresent(pointBuilder);
                                    properties.getStereoLabelColor().ifPresent(colorBuilder);
                                })
                );

        final List<Group> customizedGroups = document.getCustomDisplayProperties().getCustomizedGroups();
        customizedGroups
                .forEach(group ->
                        document.getCustomDisplayProperties().getDisplayProperties(group)
                                .ifPresent(properties -> {
                                    processFormattedTexts(properties.getFormattedLabel());
                                    processFormattedTexts(properties.getFormattedLeftLabel());
                                    properties
                                            .getCustomAtomNumber()
                                            .flatMap(CustomAtomNumber::getLocation)
                                            .ifPresent(pointBuilder);
                                })
                );

        final List<Molecule> customizedMolecules = document.getCustomDisplayProperties().getCustomizedMolecules();
        // Customized molecules contribute only a location, no colors or fonts.
        customizedMolecules
                .forEach(molecule ->
                        document.getCustomDisplayProperties().getDisplayProperties(molecule)
                                .flatMap(CustomMoleculeDisplayProperties::getLocation)
                                .ifPresent(pointBuilder)
                );
    }

    private void processGraphicalElements() {
        document.getGraphicalElements().forEach(this::processGraphicalElement);
    }

    /**
     * Recurses into composite elements. The early return means a composite itself adds nothing
     * beyond what its components add.
     */
    private void processGraphicalElement(GraphicalElement element) {
        if (element instanceof CompositeGraphicalElement compositeGraphicalElement) {
            compositeGraphicalElement.getComponents().forEach(this::processGraphicalElement);
            return;
        }

        // These two checks are independent rather than else-if, so one element can give a line
        // color, four bounds corners and a fill color. For example, a filled shape with bounds
        // adds two colors and four points.
        if (element instanceof PlainGraphicalElement plainGraphicalElement) {
            plainGraphicalElement.getLineColor().ifPresent(colorBuilder);
            plainGraphicalElement.getBounds().ifPresent(this::processBounds);
        }

        if (element instanceof WithFill withFill) {
            withFill.getFillColor().ifPresent(colorBuilder);
        }

        // Only the first matching type in this chain adds its type-specific values.
        if (element instanceof TextBox textBox) {
            textBox.getDefaultFontColorForSections().ifPresent(colorBuilder);
            textBox.getDefaultFontForSections().ifPresent(fontBuilder);
            textBox.getParagraphs().forEach(paragraph -> processFormattedTexts(paragraph.getTexts()));
        } else if (element instanceof Image image) {
            image.getCrop().ifPresent(this::processBounds);
        } else if (element instanceof Arc arc) {
            // Arc endpoints and arrow head and tail locations are added unconditionally, unlike
            // the optional values elsewhere.
            pointBuilder.accept(arc.getStart());
            pointBuilder.accept(arc.getEnd());
        } else if (element instanceof Arrow arrow) {
            pointBuilder.accept(arrow.getHead().getLocation());
            pointBuilder.accept(arrow.getTail().getLocation());
        } else if (element instanceof Path path) {
            path.getPoints().forEach(pointBuilder);
        }
    }

    /**
     * Each calculation box adds the colors and fonts of its paragraph runs and the four corners of
     * its bounds; the bounds are read directly, not as an optional.
     */
    private void processCalculationBoxes() {
        document.getCalculationBoxes().forEach(box -> {
            box.getParagraphs().stream().map(Paragraph::getTexts).forEach(this::processFormattedTexts);
            processBounds(box.getBounds());
        });
    }

    private void processElectrons() {
        // Optional::stream drops electrons that have no location.
        document.getElectrons().stream()
                .map(Electron::getLocation)
                .flatMap(Optional::stream)
                .forEach(pointBuilder);
    }

    /**
     * Each text run adds up to two colors and one font; an empty list adds nothing.
     */
    private void processFormattedTexts(List<FormattedText> formattedLabel) {
        formattedLabel.forEach(formattedText -> {
            formattedText.getColor().ifPresent(colorBuilder);
            formattedText.getBackgroundColor().ifPresent(colorBuilder);
            formattedText.getFont().ifPresent(fontBuilder);
        });
    }

    /**
     * Each bounds always adds exactly four points, so three bounded elements add twelve points.
     */
    private void processBounds(Bounds bounds) {
        pointBuilder.accept(bounds.getTopLeft());
        pointBuilder.accept(bounds.getTopRight());
        pointBuilder.accept(bounds.getBottomLeft());
        pointBuilder.accept(bounds.getBottomRight());
    }
}
