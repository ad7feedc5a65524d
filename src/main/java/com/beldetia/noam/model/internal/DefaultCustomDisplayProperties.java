/*
 * Stores display overrides for atoms, bonds, groups, molecules, reactions and attached data, each
 * kind in its own insertion-ordered map from element to a mutable properties object. Every setter
 * finds or lazily creates the element's properties object, applies one change and returns that
 * same stored object, so later edits made through it land in this store. Readers return an empty
 * Optional for elements never set, and the customized lists follow the order in which each element
 * first got an override. Keys are matched with the elements' equals and hashCode.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomAttachedDataDisplayProperties;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.display.CustomMoleculeDisplayProperties;
import com.beldetia.noam.model.display.CustomReactionDisplayProperties;
import com.beldetia.noam.model.display.LabelPlacements;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.text.FormattedText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class DefaultCustomDisplayProperties implements CustomDisplayProperties {

  /**
   * LinkedHashMap keeps first-insertion order, which the getCustomized lists reproduce; setting
   * another property on an existing key does not move it.
   */
  private final Map<Atom, CustomAtomDisplayPropertiesImpl> customAtomDisplayProperties = new LinkedHashMap<>();
  private final Map<BondLike, CustomBondDisplayPropertiesImpl> customBondDisplayProperties = new LinkedHashMap<>();
  /**
   * Group keys include abbreviations, which contract, expand and setCustomAtomNumber also store
   * here.
   */
  private final Map<Group, CustomGroupDisplayPropertiesImpl> customGroupDisplayProperties = new LinkedHashMap<>();
  private final Map<Molecule, CustomMoleculeDisplayPropertiesImpl> customMoleculeDisplayProperties = new LinkedHashMap<>();
  private final Map<Reaction, CustomReactionDisplayPropertiesImpl> customReactionDisplayProperties = new LinkedHashMap<>();
  private final Map<AttachedData, CustomAttachedDataDisplayPropertiesImpl> customAttachedDataDisplayProperties = new LinkedHashMap<>();


  @Override
  public Optional<CustomAtomDisplayProperties> getDisplayProperties(Atom atom) {
    // Returns the stored object itself, or empty if no atom setter was ever called for this atom;
    // a null atom simply gives empty.
    return Optional.ofNullable(customAtomDisplayProperties.get(atom));
  }

  @Override
  public Optional<CustomBondDisplayProperties> getDisplayProperties(BondLike bond) {
    return Optional.ofNullable(customBondDisplayProperties.get(bond));
  }

  @Override
  public Optional<CustomGroupDisplayProperties> getDisplayProperties(Group group) {
    return Optional.ofNullable(customGroupDisplayProperties.get(group));
  }

  @Override
  public Optional<CustomMoleculeDisplayProperties> getDisplayProperties(Molecule molecule) {
    return Optional.ofNullable(customMoleculeDisplayProperties.get(molecule));
  }

  @Override
  public Optional<CustomReactionDisplayProperties> getDisplayProperties(Reaction reaction) {
    return Optional.ofNullable(customReactionDisplayProperties.get(reaction));
  }

  @Override
  public Optional<CustomAttachedDataDisplayProperties> getDisplayProperties(AttachedData attachedData) {
    return Optional.ofNullable(customAttachedDataDisplayProperties.get(attachedData));
  }

  @Override
  public List<Atom> getCustomizedAtoms() {
    // A new list on each call, so a caller can change it without touching the map.
    return new ArrayList<>(customAtomDisplayProperties.keySet());
  }

  @Override
  public List<BondLike> getCustomizedBonds() {
    return new ArrayList<>(customBondDisplayProperties.keySet());
  }

  @Override
  public List<Group> getCustomizedGroups() {
    return new ArrayList<>(customGroupDisplayProperties.keySet());
  }

  @Override
  public List<Molecule> getCustomizedMolecules() {
    return new ArrayList<>(customMoleculeDisplayProperties.keySet());
  }

  @Override
  public List<Reaction> getCustomizedReactions() {
    return new ArrayList<>(customReactionDisplayProperties.keySet());
  }

  @Override
  public CustomAtomDisplayProperties setChargeLocation(Atom atom, Point location) {
    // A null location still creates an entry, so the atom then appears in getCustomizedAtoms even
    // though nothing visible was set.
    return setAtomProperty(atom, cadp -> cadp.setChargeLocation(location));
  }

  @Override
  public CustomAtomDisplayProperties setChargeColor(Atom atom, Color chargeColor) {
    return setAtomProperty(atom, cadp -> cadp.setChargeColor(chargeColor));
  }

  @Override
  public CustomAtomDisplayProperties setMapLocation(Atom atom, Point location) {
    return setAtomProperty(atom, cadp -> cadp.setMapLocation(location));
  }

  @Override
  public CustomAtomDisplayProperties setMapColor(Atom atom, Color mapColor) {
    return setAtomProperty(atom, cadp -> cadp.setMapColor(mapColor));
  }

  @Override
  public CustomAtomDisplayProperties setStereoLocation(Atom atom, Point location) {
    return setAtomProperty(atom, cadp -> cadp.setStereoLocation(location));
  }

  @Override
  public CustomAtomDisplayProperties setStereoLabelColor(Atom atom, Color stereoLabelColor) {
    return setAtomProperty(atom, cadp -> cadp.setStereoLabelColor(stereoLabelColor));
  }

  @Override
  public CustomAtomDisplayProperties setAtomColor(Atom atom, Color color) {
    return setAtomProperty(atom, cadp -> cadp.setAtomColor(color));
  }

  @Override
  public CustomAtomDisplayProperties setAtomFont(Atom atom, NoamFont font) {
    return setAtomProperty(atom, cadp -> cadp.setAtomFont(font));
  }

  @Override
  public CustomAtomDisplayProperties setFormattedLabel(final Atom atom,
      final List<FormattedText> formattedLabel) {
    return setAtomProperty(atom, cadp -> cadp.setFormattedLabel(formattedLabel));
  }

  @Override
  public CustomAtomDisplayProperties setAtomNumber(final Atom atom,
      final CustomAtomNumber customAtomNumber) {
    // Forwards to setCustomAtomNumber on the properties object, the same method name that
    // abbreviations use through the group path.
    return setAtomProperty(atom, cadp -> cadp.setCustomAtomNumber(customAtomNumber));
  }

  /**
   * Shared path for every atom setter: it rejects null with IllegalArgumentException, creates the
   * properties object on first use, applies the consumer and returns the object. For example,
   * setAtomColor followed by setAtomFont on the same atom updates one object and adds one list
   * entry.
   */
  private CustomAtomDisplayProperties setAtomProperty(final Atom atom,
      final Consumer<CustomAtomDisplayPropertiesImpl> consumer) {
    if (atom == null) {
      throw new IllegalArgumentException("atom cannot be null");
    }
    final CustomAtomDisplayPropertiesImpl cadp = customAtomDisplayProperties
        .computeIfAbsent(atom, a -> new CustomAtomDisplayPropertiesImpl());
    consumer.accept(cadp);
    return cadp;
  }

  @Override
  public CustomBondDisplayProperties setStartLocation(BondLike bond, Point location) {
    return setProperty(bond, cbdp -> cbdp.setStartLocation(location));
  }

  @Override
  public CustomBondDisplayProperties setEndLocation(BondLike bond, Point location) {
    return setProperty(bond, cbdp -> cbdp.setEndLocation(location));
  }

  @Override
  public CustomBondDisplayProperties setBondStyle(BondLike bond, BondStyle style) {
    return setProperty(bond, cbdp -> cbdp.setBondStyle(style));
  }

  @Override
  public CustomBondDisplayProperties setBondAlignment(BondLike bond, BondAlignment alignment) {
    return setProperty(bond, cbdp -> cbdp.setBondAlignment(alignment));
  }

  @Override
  public CustomBondDisplayProperties setBondColor(BondLike bond, Color color) {
    return setProperty(bond, cbdp -> cbdp.setBondColor(color));
  }

  @Override
  public CustomBondDisplayProperties setBondThickness(BondLike bond, Double thickness) {
    return setProperty(bond, cbdp -> cbdp.setBondThickness(thickness));
  }

  @Override
  public CustomBondDisplayProperties setStereoLocation(BondLike bond, Point location) {
    // Has the same name as the atom version, but bond overrides live in the bond map, so an atom
    // and a bond never share an entry.
    return setProperty(bond, cbdp -> cbdp.setStereoLocation(location));
  }

  @Override
  public CustomBondDisplayProperties setStereoLabelColor(BondLike bond, Color color) {
    return setProperty(bond, cbdp -> cbdp.setStereoLabelColor(color));
  }

  @Override
  public CustomBondDisplayProperties setPositionVariationHighlightColor(PositionVariationBond bond,
      Color color) {
    // A PositionVariationBond is passed as a BondLike, so this uses the bond setProperty overload
    // and its entry sits in the same map as ordinary bonds.
    return setProperty(bond, cbdp -> cbdp.setPositionVariationHighlightColor(color));
  }

  /**
   * Bond counterpart of setAtomProperty, with the same null check, lazy creation and return of the
   * stored object; it is overloaded by parameter type with the group version.
   */
  private CustomBondDisplayProperties setProperty(final BondLike bond,
      final Consumer<CustomBondDisplayPropertiesImpl> consumer) {
    if (bond == null) {
      throw new IllegalArgumentException("bond cannot be null");
    }
    final CustomBondDisplayPropertiesImpl cbdp = customBondDisplayProperties
        .computeIfAbsent(bond, a -> new CustomBondDisplayPropertiesImpl());
    consumer.accept(cbdp);
    return cbdp;
  }

  @Override
  public CustomGroupDisplayProperties contract(final Abbreviation abbreviation) {
    // An Abbreviation is passed as a Group, so the group overload handles it; contract and expand
    // only flip the contracted flag, and the last call wins.
    return setProperty(abbreviation, cgdp -> cgdp.setContracted(true));
  }

  @Override
  public CustomGroupDisplayProperties expand(final Abbreviation abbreviation) {
    return setProperty(abbreviation, cgdp -> cgdp.setContracted(false));
  }

  @Override
  public CustomGroupDisplayProperties addBracket(final Group group, final Bracket bracket) {
    return setProperty(group, cgdp -> cgdp.addBracket(bracket));
  }

  @Override
  public CustomGroupDisplayProperties setFormattedLabel(final Group group,
      final List<FormattedText> formattedLabel) {
    // Shares its name with the atom setFormattedLabel, and the parameter type picks the map, so an
    // atom and a group keep separate labels.
    return setProperty(group, cgdp -> cgdp.setFormattedLabel(formattedLabel));
  }

  @Override
  public CustomGroupDisplayProperties setFormattedLeftLabel(final Group group,
      final List<FormattedText> formattedLeftLabel) {
    return setProperty(group, cgdp -> cgdp.setFormattedLeftLabel(formattedLeftLabel));
  }

  @Override
  public CustomGroupDisplayProperties setLabelPlacements(final Group group,
      final LabelPlacements labelPlacements) {
    return setProperty(group, cgdp -> cgdp.setLabelPlacements(labelPlacements));
  }

  @Override
  public CustomGroupDisplayProperties setChargeDisplayFlavor(final Group group,
      final ChargeDisplayFlavor flavor) {
    return setProperty(group, cgdp -> cgdp.setChargeDisplayFlavor(flavor));
  }

  /**
   * Takes only abbreviations, which are the one kind of group that can carry a custom atom number
   * here; plain atoms use setAtomNumber.
   */
  @Override
  public CustomGroupDisplayProperties setCustomAtomNumber(final Abbreviation group,
      final CustomAtomNumber customAtomNumber) {
    return setProperty(group, cgdp -> cgdp.setCustomAtomNumber(customAtomNumber));
  }

  /**
   * Group counterpart: a null group throws IllegalArgumentException; otherwise it finds or creates
   * the entry, applies the change and returns it.
   */
  private CustomGroupDisplayProperties setProperty(final Group group,
      final Consumer<CustomGroupDisplayPropertiesImpl> consumer) {
    if (group == null) {
      throw new IllegalArgumentException("group cannot be null");
    }
    final CustomGroupDisplayPropertiesImpl cbdp = customGroupDisplayProperties
        .computeIfAbsent(group, a -> new CustomGroupDisplayPropertiesImpl());
    consumer.accept(cbdp);
    return cbdp;
  }

  @Override
  public CustomMoleculeDisplayProperties setLocation(final Molecule molecule,
      final Point location) {
    // Unlike the atom, bond and group setters, a null molecule throws NullPointerException through
    // Objects.requireNonNull rather than IllegalArgumentException.
    Objects.requireNonNull(molecule, "molecule cannot be null");
    // Any Group instance is refused with IllegalArgumentException, so only molecules that are not
    // groups get an entry in the molecule map.
    if (molecule instanceof Group) {
      throw new IllegalArgumentException("Molecule can only be an instance of Molecule class, but not its subclasses.");
    }
    customMoleculeDisplayProperties.computeIfAbsent(molecule, m -> new CustomMoleculeDisplayPropertiesImpl()).setLocation(location);
    // Looks the entry up again after computeIfAbsent; it is the same object that was just updated,
    // so the result matches what computeIfAbsent returned.
    return customMoleculeDisplayProperties.get(molecule);
  }

  @Override
  public CustomReactionDisplayProperties setReactionArrow(final Reaction reaction,
      final Arrow arrow) {
    Objects.requireNonNull(reaction, "Reaction cannot be null");
    // Same pattern as setLocation but with no subtype check; a null arrow still creates the
    // reaction's entry.
    customReactionDisplayProperties.computeIfAbsent(reaction, r -> new CustomReactionDisplayPropertiesImpl()).setReactionArrow(arrow);
    return customReactionDisplayProperties.get(reaction);
  }

  @Override
  public CustomAttachedDataDisplayProperties setAttachedDataPosition(AttachedData attachedData,
                                                                     CustomAttachedDataDisplayProperties.AttachedDataPosition attachedDataPosition) {
    // Null attached data throws NullPointerException; the position is set on the found or new
    // entry, which is then returned.
    Objects.requireNonNull(attachedData, "Attached data cannot be null");
    customAttachedDataDisplayProperties.computeIfAbsent(attachedData, r -> new CustomAttachedDataDisplayPropertiesImpl()).
            setAttachedDataPosition(attachedDataPosition);
    return customAttachedDataDisplayProperties.get(attachedData);
  }

}
