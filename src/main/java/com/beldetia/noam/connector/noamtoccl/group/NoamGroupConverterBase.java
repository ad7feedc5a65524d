/*
 * Template for group converters. convert asks the subclass for an empty Sgroup, sets connectivity
 * and id, adds mapped atoms and converted subgroups, then lets the subclass write its
 * type-specific data. A null from getGroup makes convert return null before anything else happens.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.Sgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.Group;

abstract class NoamGroupConverterBase<T extends Group, U extends Sgroup> implements Converter<T, U> {
	protected final NoamGroupConverterContext noamGroupConverterContext;
	protected final Mediator mediator;

    NoamGroupConverterBase(NoamGroupConverterContext noamGroupConverterContext) {
		this.noamGroupConverterContext = noamGroupConverterContext;
		mediator = noamGroupConverterContext.getMediator();
	}

	public abstract U getGroup(T source);
	
	public abstract void setTypeSpecificData(T noamGroup, U cclGroup);

	@Override
    public U convert(T source) {
        U cclGroup = getGroup(source);
        if (cclGroup == null) {
            return null;
        }
        // Every converted group gets connectivity 2 and the model's reference id before any
        // content is added.
        cclGroup.setConnectivity(2);
        cclGroup.setId(source.getReferenceId());
		addStructureElements(source, cclGroup);
        // Runs after structure elements, so subclasses see the group with its atoms and child
        // groups already in place.
        setTypeSpecificData(source, cclGroup);
        return cclGroup;
    }

	private void addStructureElements(T source, U cclGroup) {
		// Both adders always run; the group counts as empty only if neither added anything, and
		// then it throws unless the context allows empty groups.
		boolean emptyGroup = !addAtoms(source,cclGroup);
		if (addSubGroups(source,cclGroup)) {
			emptyGroup = false;
		}
		if (emptyGroup && !noamGroupConverterContext.isEmptyGroupCreationAllowed()) {
			throw new IllegalStateException("Sgroup is empty.");
		}
	}

	private boolean addAtoms(Group noamGroup, Sgroup cclGroup) {
		noamGroup.getAtoms().forEach(noamAtom -> {
            var molAtom = mediator.map(noamAtom);
            // Atoms the mediator maps to null are skipped rather than added.
            if (molAtom != null) {
                cclGroup.add(molAtom);
            }
        });
		return cclGroup.getAtomCount() != 0;
	}

	private boolean addSubGroups(Group noamGroup, Sgroup cclGroup) {
		boolean emptyGroup = true;
		// One dispatcher serves all subgroups of this group and recurses with the same context;
		// null results are skipped and do not make the group non-empty.
		NoamGroupConverter noamGroupConverter = new NoamGroupConverter(noamGroupConverterContext);
		for (Group noamSubGroup : noamGroup.getGroups()) {
			Sgroup cclSubSgroup = noamGroupConverter.convert(noamSubGroup);
            if (cclSubSgroup != null) {
                cclGroup.addChildSgroup(cclSubSgroup);
                emptyGroup = false;
            }
		}
		return !emptyGroup;
	}
}
