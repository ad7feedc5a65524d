package com.beldetia.noam.model.display;

import com.beldetia.noam.model.graphical.Color;

import java.util.Optional;

/**
 * Collection of display properties
 */
public interface DisplayProperties {

    /**
     * Save properties
     *
     * @return optional save properties boolean
     */
    Optional<Boolean> getSaveProperties();


    /**
     * Modify save properties
     *
     * @param saveProperties new save properties boolean
     */
    void setSaveProperties(boolean saveProperties);


    /**
     * Zoom/thumbnail scale
     * 
     * @return optional scale
     */
    Optional<Double> getScale();

    /**
     * Modify zoom/thumbnail scale
     * 
     * @param scale new scale
     */
    void setScale(double scale);

    /**
     * Bond display settings
     * 
     * @return bond display settings
     */
    BondDisplayProperties getBondDisplayProperties();

    /**
     * Atom display settings
     * 
     * @return atom display settings
     */
    AtomDisplayProperties getAtomDisplayProperties();

    /**
     * Reaction display settings
     * 
     * @return reaction display settings
     */
    ReactionDisplayProperties getReactionDisplayProperties();

    /**
     * Molecule display settings
     * 
     * @return molecule display settings
     */
    MoleculeDisplayProperties getMoleculeDisplayProperties();

    /**
     * Z-order display settings
     * 
     * @return Z-order display settings
     */
    ZOrderDisplayProperties getZOrderDisplayProperties();

    /**
     * Document global line color parameter
     *
     * @param defaultLineColor new line color parameter
     */
    void setDefaultLineColor(Color defaultLineColor);

    /**
     * Document global line color parameter
     *
     * @return optional document global line color parameter
     */
    Optional<Color> getDefaultLineColor();

    /**
     * Document global fill color parameter
     *
     * @param defaultFillColor new global fill color parameter
     */
    void setDefaultFillColor(Color defaultFillColor);

    /**
     * Document global fill color parameter
     *
     * @return global fill color parameter
     */
    Optional<Color> getDefaultFillColor();

    /**
     * Default font for property labels
     *
     * @param propertyLabelFont new font
     */
    void setPropertyLabelFont(NoamFont propertyLabelFont);

    /**
     * Default font for property labels
     *
     * @return default font for property labels
     */
    Optional<NoamFont> getPropertyLabelFont();

    /**
     * A value for managing MRV "Base Style" parameter
     *
     * @param journalStyle custom base style value
     */
    void setJournalStyle(String journalStyle);

    /**
     * Manages MRV "Base Style" parameter
     *
     * @return optional "Base Style"
     */
    Optional<String> getJournalStyle();

    /**
     * Definition is the same as copy ctor
     * @return the copy of this instance
     */
    DisplayProperties copy();

}
