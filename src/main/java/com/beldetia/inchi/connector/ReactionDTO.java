/*
 * Holds a reaction as a direction plus three lists of structures for reactants, agents and
 * products. The constructor keeps the given lists, while each getter hands out a new copy, so
 * edits to a returned list do not reach the stored one. toString prints the three groups in order,
 * each framed by start and end markers.
 */
package com.beldetia.inchi.connector;

import java.util.ArrayList;
import java.util.List;

public class ReactionDTO {
	
	private ReactionDirection direction;
	private List<StructureDTO> reactants;
	private List<StructureDTO> agents;
	private List<StructureDTO> products;
	
	/**
	 * Creates a new instance of the class.
	 */
	public ReactionDTO(ReactionDirection direction, List<StructureDTO> reactants, List<StructureDTO> agents, List<StructureDTO> products)
	{
		this.direction = direction;
		// The caller's list objects are kept as given, not copied, so later changes the caller
		// makes to them are visible here; a null list would make the getters and toString throw
		// NullPointerException.
		this.reactants = reactants;
		this.agents = agents;
		this.products = products;
	}

	/**
	 * Gets direction of reaction
	 * @return direction
	 */
	public ReactionDirection getDirection() {
		return direction;
	}
	
	/**
	 * gets reactants structures array
	 * @return reactants
	 */
	public List<StructureDTO> getReactants() {
		// A fresh ArrayList per call; the StructureDTO elements themselves are shared, not copied.
		return new ArrayList<>(reactants);
	}

	/**
	 * gets agents structures array
	 * @return agents
	 */
	public List<StructureDTO> getAgents() {
		return new ArrayList<>(agents);
	}

	/**
	 * gets products structures array
	 * @return products
	 */
	public List<StructureDTO> getProducts() {
		return new ArrayList<>(products);
	}

	@Override
	public String toString() {
		// Each group is written as ">>>Name:", one structure per line followed by a comma, then
		// "<<<Name:". An empty group prints only its two markers, and the text ends without a
		// trailing line separator.
		StringBuilder sb = new StringBuilder();
		sb.append("Reaction: ");
		sb.append(System.lineSeparator());
		
		sb.append(">>>Reactants: ");
		sb.append(System.lineSeparator());
		for (StructureDTO structure : this.reactants) {
			sb.append(structure + ",");
			sb.append(System.lineSeparator());
		}
		sb.append("<<<Reactants: ");
		sb.append(System.lineSeparator());

		sb.append(">>>Agents: ");
		sb.append(System.lineSeparator());
		for (StructureDTO structure : this.agents) {
			sb.append(structure + ",");
			sb.append(System.lineSeparator());
		}
		sb.append("<<<Agents: ");
		sb.append(System.lineSeparator());
		
		sb.append(">>>Products: ");
		sb.append(System.lineSeparator());
		for (StructureDTO structure : this.products) {
			sb.append(structure + ",");
			sb.append(System.lineSeparator());
		}
		sb.append("<<<Products: ");

		return sb.toString();
	}
	
	
}
