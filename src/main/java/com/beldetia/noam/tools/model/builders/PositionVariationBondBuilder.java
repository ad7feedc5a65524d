package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondCustomizer;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder class for creating position variation bonds.
 *
 * <p>This builder extends {@link BondLikeBuilder} to provide a specialized
 * builder for constructing position variation bonds.
 *
 * @see com.beldetia.noam.model.PositionVariationBond
 */
public class PositionVariationBondBuilder extends BondLikeBuilder<PositionVariationBond> {

	/**
	 * List of reference IDs for the starting atoms of the bond.
	 */
	private List<String> startAtomReferenceIds;

	/**
	 * List of reference IDs for the ending atoms of the bond.
	 */
	private List<String> endAtomReferenceIds;

	/**
	 * Constructs a PositionVariationBondBuilder with the specified builder context.
	 *
	 * @param builderContext the context for building the position variation bond
	 */
	public PositionVariationBondBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	/**
	 * Constructs a PositionVariationBondBuilder by copying properties from another BondLikeBuilder.
	 * This is commonly used to create a position variation bond from a regular bond-like component.
	 *
	 * @param builder The source BondLikeBuilder to copy properties from
	 * @param startIds List of reference IDs for the starting atoms of the bond
	 * @param endIds List of reference IDs for the ending atoms of the bond
	 * @param customizer The BondCustomizer to handle bond-specific customizations
	 */
	public <T extends BondLike> PositionVariationBondBuilder(BondLikeBuilder<T> builder,
			List<String> startIds, List<String> endIds, BondCustomizer<? super T> customizer) {
		// The new builder shares the source builder's context, so it resolves atom references
		// against the same storage.
		super(builder.builderContext);

		// Copy basic properties from the source builder
		this.refId = builder.refId;
		// The source's customizers are registered first, so they run before the bond customizer
		// given here.
		builder.getCustomizers().forEach(this::addCustomizer);
		this.type = builder.type;
		// This assigns the same extra-properties object, not a copy, so both builders see the same
		// properties.
		this.extraProperties = builder.extraProperties;
		// The lists are kept as given, so changes the caller makes to them before doBuild still
		// affect which atoms are used.
		this.startAtomReferenceIds = startIds;
		this.endAtomReferenceIds = endIds;
		// Add the specific bond customizer if provided
		if (customizer != null)
			this.addCustomizer((Customizer) customizer);
	}

	/**
	 * Sets the list of reference IDs for the starting atoms of the bond.
	 *
	 * @param startAtomReferenceIds list of reference IDs of the starting atoms
	 */
	public void setStartAtomReferenceIds(List<String> startAtomReferenceIds) {
		this.startAtomReferenceIds = startAtomReferenceIds;
	}

	/**
	 * Retrieves the list of reference IDs of the starting atoms of the bond.
	 *
	 * @return list of reference IDs of the starting atoms
	 */
	public List<String> getStartAtomReferenceIds() {
		// The copy keeps callers from changing the builder's list. If no list was ever set, this
		// throws NullPointerException.
		return new ArrayList<>(startAtomReferenceIds);
	}

	/**
	 * Sets the list of reference IDs for the ending atoms of the bond.
	 *
	 * @param endAtomReferenceIds list of reference IDs of the ending atoms
	 */
	public void setEndAtomReferenceIds(List<String> endAtomReferenceIds) {
		this.endAtomReferenceIds = endAtomReferenceIds;
	}

	/**
	 * Retrieves the list of reference IDs of the ending atoms of the bond.
	 *
	 * @return list of reference IDs of the ending atoms
	 */
	public List<String> getEndAtomReferenceIds() {
		return new ArrayList<>(endAtomReferenceIds);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Creates a new position variation bond using the:
	 * <ul>
	 *   <li>Previously stored start and end atoms</li>
	 *   <li>Configured customizers and properties</li>
	 * </ul>
	 */
	@Override
	PositionVariationBond doBuild() {
		// Resolve atom references from the builder storage
		List<Atom> startAtoms = startAtomReferenceIds.stream()
				.map(x -> (Atom) builderContext.getStorage().getElement(x))
				.toList();

		// Each id must name an Atom in storage; any other element type makes the cast throw
		// ClassCastException.
		List<Atom> endAtoms = endAtomReferenceIds.stream()
				.map(x -> (Atom) builderContext.getStorage().getElement(x))
				.toList();

		// Create the position variation bond with the current type
		PositionVariationBond bond = builderContext.getComponentFactory()
				.createPositionVariationBond(refId, startAtoms, endAtoms, getType());

		// Configurators run before customizers, so customizers see the configured bond along with
		// the display properties.
		configurators.forEach(x -> x.configure(bond));
		CustomDisplayProperties cdp = builderContext.getCustomDisplayProperties();
		customizers.forEach(x -> x.customize(bond, cdp));
		appendExtraProperties(bond);

		// The result is recorded before the bond is stored, so the builder returns it even if
		// storing fails.
		result = bond;
		builderContext.getStorage().storeElement(bond);

		return bond;
	}
}
