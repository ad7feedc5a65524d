/*
 * Immutable holder of what the group converters share: the mediator, the parent molecule in which
 * Sgroups are created, and whether a group with no atoms and no subgroups may be returned instead
 * of throwing.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.Molecule;

import com.beldetia.noam.connector.noamtoccl.Mediator;

public final class NoamGroupConverterContext {
	private final Mediator mediator;
	private final Molecule parent;
	private final boolean isEmptyGroupCreationAllowed;

	public NoamGroupConverterContext(Mediator mediator, Molecule parent, boolean isEmptyGroupCreationAllowed) {
		this.mediator = mediator;
		this.parent = parent;
		this.isEmptyGroupCreationAllowed = isEmptyGroupCreationAllowed;
	}

	public Mediator getMediator() {
		return mediator;
	}

	public Molecule getParent() {
		return parent;
	}

	public boolean isEmptyGroupCreationAllowed() {
		return isEmptyGroupCreationAllowed;
	}
}
