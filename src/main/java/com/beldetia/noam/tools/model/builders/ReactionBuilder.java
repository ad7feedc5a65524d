package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.ReactionComponent;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Builder class for constructing {@link Reaction} objects.
 *
 * <p>This builder manages the assembly of reaction components (reactants,
 * agents, and products) and handles their proper addition to the reaction model.
 * It ensures components are properly removed from the document and added to the
 * reaction through the builder-based approach.</p>
 */
public class ReactionBuilder extends AbstractCustomizableBuilder<Reaction> {

	/**
	 * List of reactant molecule IDs that will be used in the reaction
	 */
	private final List<String> reactants = new ArrayList<>();

	/**
	 * List of agent (catalysts, solvents, reagents, etc.) molecule IDs
	 */
	private final List<String> agents = new ArrayList<>();

	/**
	 * List of product molecule IDs resulting from the reaction
	 */
	private final List<String> products = new ArrayList<>();

	/**
	 * Current role being assigned to components being added to the reaction.
	 * Determines which list (reactants, agents, or products) new components
	 * will be added to.
	 */
	private ReactionComponent currentRole;

	/**
	 * Constructs a new ReactionBuilder with the specified context.
	 *
	 * @param builderContext the context for building reactions,
	 *                      containing shared resources and factories
	 */
	public ReactionBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	/**
	 * Sets the current role for components being added to the reaction.
	 * This determines which component type (reactant, agent, or product)
	 * subsequently added components will belong to.
	 *
	 * @param role the role to assign to new components
	 * @see ReactionComponent
	 */
	public void setCurrentRole(ReactionComponent role) {
		this.currentRole = role;
	}

	/**
	 * Adds a component to the reaction based on the current role.
	 *
	 * @param id the reference ID of the molecule to add as a component
	 */
	public void addComponent(String id) {
		// currentRole must be set first, because switching on null throws NullPointerException. A
		// role not listed here adds nothing.
		switch (this.currentRole) {
		case REACTANT:
			addReactant(id);
			break;
		case AGENT:
			addAgent(id);
			break;
		case PRODUCT:
			addProduct(id);
			break;
		}
	}

	/**
	 * Adds a reactant to the reaction being built.
	 *
	 * @param id the reference ID of the reactant molecule
	 */
	public void addReactant(String id) {
		// Ids are only recorded here. Nothing is looked up until doBuild, so ids may name
		// molecules stored later.
		this.reactants.add(id);
	}

	/**
	 * Adds an agent (catalyst, solvent, etc.) to the reaction being built.
	 *
	 * @param id the reference ID of the agent molecule
	 */
	public void addAgent(String id) {
		this.agents.add(id);
	}

	/**
	 * Adds a product to the reaction being built.
	 *
	 * @param id the reference ID of the product molecule
	 */
	public void addProduct(String id) {
		this.products.add(id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	Reaction doBuild() {
		// Create an empty reaction with the specified reference ID
		Reaction reaction = builderContext.getComponentFactory().createEmptyReaction(this.refId);

		// Handle reactants by moving them from document to reaction
		handleComponent(reactants, reaction::addReactant);

		// Handle agents by moving them from document to reaction
		handleComponent(agents, reaction::addAgent);

		// Handle products by moving them from document to reaction
		handleComponent(products, reaction::addProduct);

		// Apply any configurations that have been registered
		configurators.forEach(config -> config.configure(reaction));

		// Apply any customizations using custom display properties
		CustomDisplayProperties cdp = builderContext.getCustomDisplayProperties();
		// Customizers run after every component and configurator, so they see the complete
		// reaction.
		customizers.forEach(custom -> custom.customize(reaction, cdp));

		// Store the built reaction for future reference
		builderContext.getStorage().storeElement(reaction);
		// Unlike the bond builder, this does not append extra properties or set the result field.
		return reaction;
	}

	/**
	 * Helper method to handle moving component molecules from the document to a reaction.
	 * This method:
	 *   Retrieves each molecule from the storage
	 *   Adds it to the reaction using the provided consumer
	 *   Removes it from the document
	 *
	 * @param componentIds list of molecule IDs to process
	 * @param componentAdder consumer that adds a molecule to the reaction
	 *                      (e.g., reaction::addReactant)
	 */
	private void handleComponent(List<String> componentIds, Consumer<Molecule> componentAdder) {
		// Components are handled in the order reactants, agents, products, and each list keeps its
		// insertion order.
		BuilderStorage storage = builderContext.getStorage();
		ChemicalDocument document = builderContext.getDocument();

		// For each component ID:
		// 1. Get the molecule from storage
		// 2. Add it to the reaction using the consumer
		// 3. Remove it from the document
		componentIds.stream()
					.map(id -> storage.getElement(id, Molecule.class))
					.forEach(m -> {
						// The molecule is added to the reaction before it is removed from the
						// document. A duplicate id adds the same molecule twice.
						componentAdder.accept(m);
						document.removeMolecule(m);
					});
	}
}
