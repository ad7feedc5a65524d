/*
 * Builds an Electron on a host atom looked up by reference id in the context storage, radical by
 * default. validate rejects a missing host id before doBuild runs. doBuild creates the electron
 * through the component factory, stores it in the storage, and appends extra properties.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronType;

public class ElectronBuilder extends AbstractReferenceableBuilder<Electron> {

	private String hostReferenceId;

	private ElectronType electronType = ElectronType.RADICAL;

	public ElectronBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	public void setHostReferenceId(String hostReferenceId) {
		this.hostReferenceId = hostReferenceId;
	}

	public void setElectronType(ElectronType electronType) {
		this.electronType = electronType;
	}

	@Override
	protected void validate() {
		super.validate();
		if (hostReferenceId == null) {
			throw new IllegalStateException("Invalid host atom referenceId");
		}
	}

	@Override
	Electron doBuild() {
		// The host is resolved as an Atom, so hostReferenceId must name an element already in
		// storage.
		Atom host = builderContext.getStorage().getElement(hostReferenceId, Atom.class);
		result = builderContext.getComponentFactory().createElectron(refId, host, electronType);
		// Stored so other builders can resolve this electron by its reference id.
		builderContext.getStorage().storeElement(result);
		appendExtraProperties(result);
		return result;
	}
}
