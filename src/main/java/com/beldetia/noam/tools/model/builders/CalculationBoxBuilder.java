/*
 * Accumulates the parts of a calculation box: bounds or four corner points, paragraphs built
 * section by section, target atom ids, and calculation results whose source name, version and uri
 * sit in parallel lists. preBuild turns points into bounds and the parallel lists into Calculation
 * objects. doBuild resolves the targets to atoms, has the factory create the box and stores it.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Calculation;
import com.beldetia.noam.model.CalculationBox;
import com.beldetia.noam.model.CalculationSource;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.util.ArrayList;
import java.util.List;

public class CalculationBoxBuilder
        extends AbstractReferenceableBuilder<CalculationBox> {

    private Bounds bounds;
    protected List<PointBuilder> points = new ArrayList<>();
    private List<Paragraph> paragraphs = new ArrayList<>();
    private List<FormattedText> paragraphContent = new ArrayList<>();
    private List<String> target = new ArrayList<>();
    private List<Calculation> calculations = new ArrayList<>();
    /**
     * Parallel lists: index i of the uri, name, version and result lists describes the same
     * calculation.
     */
    private List<String> calculationUriS = new ArrayList<>();
    private List<String> calculationNames = new ArrayList<>();
    private List<String> calculationVersions = new ArrayList<>();
    private List<String> calculationResults = new ArrayList<>();

    public CalculationBoxBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public void addPoint(PointBuilder point) {
        points.add(point);
    }

    /**
     * Adds a ready Calculation directly; preBuild appends the ones built from the parallel lists
     * after these.
     */
    public void addPoint(Calculation calculation) {
        calculations.add(calculation);
    }
    
    public void addTarget(String value) {
        target.add(value);
    }

    public void addCalculationUri(String uri) {
        calculationUriS.add(uri);
    }

    public void addCalculationName(String value) {
        calculationNames.add(value);
    }

    public void addCalculationVersion(String value) {
        calculationVersions.add(value);
    }

    public void addCalculationResults(String value) {
        calculationResults.add(value);
    }

    /**
     * Pads each optional list by at most one empty string per call, so calling it once after each
     * result keeps all four lists the same length; with two results and one name, the names list
     * gains "" and reaches two entries.
     */
    public void fillRemainingCalculationProperties() {
        final int expectedSize = this.calculationResults.size();
        if (this.calculationUriS.size() < expectedSize) {
            this.calculationUriS.add("");
        }
        if (this.calculationNames.size() < expectedSize) {
            this.calculationNames.add("");
        }
        if (this.calculationVersions.size() < expectedSize) {
            this.calculationVersions.add("");
        }

    }

    /**
     * The given list is used as is, so later endCurrentParagraph calls add to it.
     */
    public void setParagraphs(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * endCurrentParagraph hands the current list to Paragraph, so a fresh list keeps the next
     * sections out of the one already handed over.
     */
    public void startNewParagraph() {
        paragraphContent = new ArrayList<>();
    }

    public void addSection(FormattedText section) {
        paragraphContent.add(section);
    }

    public void endCurrentParagraph() {
        paragraphs.add(new Paragraph(paragraphContent));
    }

    @Override
    protected void preBuild() {
        // Explicit bounds win; points become bounds only when exactly four were added.
        if (bounds == null && points.size() == 4) {
            bounds = new Bounds(
                    points.get(0).build(),
                    points.get(1).build(),
                    points.get(2).build(),
                    points.get(3).build());
        }
        // Loops over the names, so the version, uri and result lists need at least as many entries
        // or get throws IndexOutOfBoundsException; a blank entry leaves that source property
        // unset.
        for (int i = 0; i < calculationNames.size(); i++) {
            CalculationSource source = builderContext.getComponentFactory().createCalculationSource();
            if (!calculationNames.get(i).isBlank()) {
                source.setName(calculationNames.get(i));
            }
            if (!calculationVersions.get(i).isBlank()) {
                source.setVersion(calculationVersions.get(i));
            }
            if (!calculationUriS.get(i).isBlank()) {
                source.setEndPoint(calculationUriS.get(i));
            }
            Calculation calculation = builderContext.getComponentFactory().createCalculation(source, calculationResults.get(i));
            calculations.add(calculation);
        }
    }

    @Override
    CalculationBox doBuild() {
        // Each target must resolve to an Atom, otherwise the cast throws ClassCastException.
        List<Atom> atoms = this.target.stream()
                .map(builderContext.getStorage()::getElement)
                .map(Atom.class::cast)
                .toList();
        
        result = builderContext.getComponentFactory()
                .createCalculationBox(refId, bounds, paragraphs, atoms, calculations);
        builderContext.getStorage().storeElement(result);
        appendExtraProperties(result);
        return result;
    }

}
