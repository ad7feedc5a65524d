/*
 * Extends the generic atom builder so an atom can carry a pseudo label that changes its element
 * and configuration. setPseudoLabel must be called before getElement and preBuild for the label to
 * count. A null label or "0" leaves both to the base builder. Otherwise getElement picks a query,
 * pseudo, star or polymer element, then a homology group, then a plain pseudo atom. preBuild adds
 * either a homology configurator or the label as symbol with an alias.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.homology.HomologyName;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.configurators.atom.AliasConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.HomologyConfigurator;

import java.util.Optional;

class MrvAtomBuilder extends AtomBuilder {

    private String pseudoLabel;

    /**
     * Creates a new MrvAtomBuilder instance.
     *
     * @param builderContext the current build context
     */
    MrvAtomBuilder(final BuilderContext builderContext) {
        super(builderContext);
    }

    /**
     * Sets the pseudo label for the new atom instance.
     *
     * @param pseudoLabel the pseudo label as string
     */
    void setPseudoLabel(String pseudoLabel) {
        this.pseudoLabel = pseudoLabel;
    }

    @Override
    public Element getElement() {
        final Optional<ElementEnum> special = getSpecialElement();
        if (!validPseudoLabel()) {
            return super.getElement();
        }
        if (special.isPresent()) {
            return special.get();
        }
        if (isHomology()) {
            return ElementEnum.HOMOLOGY_GROUP;
        }
        return ElementEnum.PSEUDO_ATOM;
    }

    @Override
    protected void preBuild() {
        super.preBuild();

        if (validPseudoLabel()) {
            // Runs after super.preBuild(). A recognized homology adds a HomologyConfigurator and
            // skips the symbol and alias; any other label goes to setSymbolAndAlias.
            getRecognizedHomology().ifPresentOrElse(
                    homology -> addConfigurator(new HomologyConfigurator(homology)),
                    this::setSymbolAndAlias);
        }
    }

    private void setSymbolAndAlias() {
        setSymbol(pseudoLabel);

        final Optional<ElementEnum> special = getSpecialElement();
        // The alias is added when no special element matches or the match has PSEUDO nature, so a
        // label resolving to a QUERY element sets only the symbol.
        if (special.isEmpty() || special.get().getAtomNature() == AtomNature.PSEUDO) {
            addConfigurator(new AliasConfigurator(pseudoLabel));
        }
    }

    private boolean isHomology() {
        return getRecognizedHomology().isPresent();
    }

    /**
     * Every caller checks validPseudoLabel first, so recognize is never reached from here with
     * null or "0".
     */
    private Optional<HomologyName> getRecognizedHomology() {
        return builderContext.getHomologyDialectSupport().recognize(pseudoLabel);
    }

    private boolean isPseudoLabelZero() {
        return pseudoLabel.equals("0");
    }

    private boolean validPseudoLabel() {
        return pseudoLabel != null && !isPseudoLabelZero();
    }

    private Optional<ElementEnum> getSpecialElement() {
        if (pseudoLabel == null) {
            return Optional.empty();
        }
        final Optional<ElementEnum> element = new ElementEnumValueProvider().resolveElementBySymbol(pseudoLabel);
        // A symbol match is kept only for QUERY or PSEUDO elements. A regular element symbol falls
        // through to the "*" and "Pol" checks and otherwise yields empty, which getElement turns
        // into PSEUDO_ATOM unless the label is a homology.
        if (element.isPresent() && (element.get().getAtomNature() == AtomNature.QUERY
                || element.get().getAtomNature() == AtomNature.PSEUDO)) {
            return element;
        }
        ElementEnum specialElement = null;
        switch (pseudoLabel) {
            case "*":
                specialElement = ElementEnum.STAR_ATOM;
                break;
            case "Pol":
                specialElement = ElementEnum.POLYMER_ATOM;
                break;
        }
        return Optional.ofNullable(specialElement);
    }
}
