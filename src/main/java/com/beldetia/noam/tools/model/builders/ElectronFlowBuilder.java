/*
 * Builds an ElectronFlow between two elements resolved by reference id from the context storage.
 * The source and target may be any Referenceable, not only atoms. The flow type defaults to
 * SINGLE. An optional arc-params builder supplies a custom arrow. A circular arc angle is accepted
 * through HavingArc but not used. The built flow is stored and gets the extra properties.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.tools.model.builders.behavior.HavingArc;

public class ElectronFlowBuilder extends AbstractReferenceableBuilder<ElectronFlow> implements HavingArc {

	private String sourceReferenceId;
	private String targetReferenceId;
	private ElectronFlowType type = ElectronFlowType.SINGLE;
	private ArcParamsBuilder arcParams;

	public ElectronFlowBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	public void setSourceReferenceId(String sourceReferenceId) {
		this.sourceReferenceId = sourceReferenceId;
	}

	public void setTargetReferenceId(String targetReferenceId) {
		this.targetReferenceId = targetReferenceId;
	}

	public void setType(ElectronFlowType type) {
		this.type = type;
	}

	@Override
	public void setCircularArcAngle(double angle) {
		// ignored; only the arc params are used for electron flows
	}

	@Override
	public void setArcParams(ArcParamsBuilder arcParams) {
		this.arcParams = arcParams;
	}

	@Override
	ElectronFlow doBuild() {
		// Both endpoints must already be in storage when this builder runs.
		Referenceable source = builderContext.getStorage().getElement(sourceReferenceId);
		Referenceable target = builderContext.getStorage().getElement(targetReferenceId);
		result = builderContext.getComponentFactory().createElectronFlow(refId, source, target, type);
		// With no arc params the flow keeps whatever arrow the factory gives it.
		if (arcParams != null) {
			result.setCustomArrow(arcParams.build());
		}
		builderContext.getStorage().storeElement(result);
		appendExtraProperties(result);
		return result;
	}
}
