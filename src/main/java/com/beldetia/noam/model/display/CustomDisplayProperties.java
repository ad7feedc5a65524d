/*
 * Registry of per-element display overrides for atoms, bonds, groups, molecules, reactions and
 * attached data. Callers find customized elements through the getCustomized lists and read an
 * element's overrides through the getDisplayProperties overload for its type. They change
 * overrides through setters that take the element and a new value and hand back that element's
 * custom property view. That view carries the matching getter, such as getChargeLocation for
 * setChargeLocation.
 */
package com.beldetia.noam.model.display;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

/**
 * Custom display properties of individual model elements.
 * Each setter returns the custom display properties of the modified element.
 */
public interface CustomDisplayProperties {

    /**
     * Each list covers one element kind, and no list here covers attached data.
     */
    List<Atom> getCustomizedAtoms();

    List<BondLike> getCustomizedBonds();

    List<Group> getCustomizedGroups();

    List<Molecule> getCustomizedMolecules();

    List<Reaction> getCustomizedReactions();

    /**
     * The overload is picked by the argument's compile-time type, and each returns an Optional, so
     * callers must handle the empty case rather than assume an element has overrides.
     */
    Optional<CustomAtomDisplayProperties> getDisplayProperties(Atom atom);

    Optional<CustomBondDisplayProperties> getDisplayProperties(BondLike bond);

    Optional<CustomGroupDisplayProperties> getDisplayProperties(Group group);

    Optional<CustomMoleculeDisplayProperties> getDisplayProperties(Molecule molecule);

    Optional<CustomReactionDisplayProperties> getDisplayProperties(Reaction reaction);

    Optional<CustomAttachedDataDisplayProperties> getDisplayProperties(AttachedData attachedData);

    CustomAtomDisplayProperties setChargeLocation(Atom atom, Point newLocation);

    CustomAtomDisplayProperties setChargeColor(Atom atom, Color newColor);

    CustomAtomDisplayProperties setMapLocation(Atom atom, Point newLocation);

    CustomAtomDisplayProperties setMapColor(Atom atom, Color newColor);

    /**
     * Both Atom and BondLike have setStereoLocation and setStereoLabelColor overloads; the
     * parameter type decides whether atom or bond properties come back.
     */
    CustomAtomDisplayProperties setStereoLocation(Atom atom, Point newLocation);

    CustomAtomDisplayProperties setStereoLabelColor(Atom atom, Color newColor);

    CustomAtomDisplayProperties setAtomColor(Atom atom, Color newColor);

    CustomAtomDisplayProperties setAtomFont(Atom atom, NoamFont font);

    /**
     * The returned view's getLabelWithoutFormatting joins the contents of this list, and an empty
     * list means no label.
     */
    CustomAtomDisplayProperties setFormattedLabel(Atom atom, List<FormattedText> label);

    CustomAtomDisplayProperties setAtomNumber(Atom atom, CustomAtomNumber atomNumber);

    CustomBondDisplayProperties setStartLocation(BondLike bond, Point newLocation);

    CustomBondDisplayProperties setEndLocation(BondLike bond, Point newLocation);

    CustomBondDisplayProperties setBondStyle(BondLike bond, BondStyle newStyle);

    CustomBondDisplayProperties setBondAlignment(BondLike bond, BondAlignment newAlignment);

    CustomBondDisplayProperties setBondColor(BondLike bond, Color newColor);

    /**
     * Takes a boxed Double, unlike the primitive double parameters of the bond settings in
     * BondDisplayProperties.
     */
    CustomBondDisplayProperties setBondThickness(BondLike bond, Double newThickness);

    CustomBondDisplayProperties setStereoLocation(BondLike bond, Point newLocation);

    CustomBondDisplayProperties setStereoLabelColor(BondLike bond, Color newColor);

    /**
     * Takes a PositionVariationBond yet returns bond properties, whose
     * getPositionVariationHighlightColor exposes the highlight color.
     */
    CustomBondDisplayProperties setPositionVariationHighlightColor(PositionVariationBond bond, Color newColor);

    /**
     * contract and expand accept only abbreviations; the returned group view has getContracted for
     * the collapsed state.
     */
    CustomGroupDisplayProperties contract(Abbreviation abbreviation);

    CustomGroupDisplayProperties expand(Abbreviation abbreviation);

    CustomGroupDisplayProperties setCustomAtomNumber(Abbreviation abbreviation, CustomAtomNumber newAtomNumber);

    /**
     * The group view's getBrackets lists brackets beyond the usual opening and closing pair.
     */
    CustomGroupDisplayProperties addBracket(Group group, Bracket bracket);

    CustomGroupDisplayProperties setFormattedLabel(Group group, List<FormattedText> newLabel);

    CustomGroupDisplayProperties setFormattedLeftLabel(Group group, List<FormattedText> newLeftLabel);

    CustomGroupDisplayProperties setLabelPlacements(Group group, LabelPlacements newPlacements);

    /**
     * With ON_BRACKET the charge is placed by a bracket, so the group needs one.
     */
    CustomGroupDisplayProperties setChargeDisplayFlavor(Group group, ChargeDisplayFlavor newFlavor);

    CustomMoleculeDisplayProperties setLocation(Molecule molecule, Point newLocation);

    CustomReactionDisplayProperties setReactionArrow(Reaction reaction, Arrow newArrow);

    /**
     * The position record pairs an ABSOLUTE or RELATIVE type with a point.
     */
    CustomAttachedDataDisplayProperties setAttachedDataPosition(AttachedData attachedData,
                                                    CustomAttachedDataDisplayProperties.AttachedDataPosition newPosition);
}
