/*
 * Collects the settings of an R-logic rule and passes them to RLogic.Builder. The target
 * RDefinitionBuilder must be built before this build() runs, because its get() supplies the
 * definition.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.markush.RLogic;

public class RLogicBuilder implements Builder<RLogic> {

	private BuilderContext context;
	private RDefinitionBuilder target;
	private String occurenceCount;
	private boolean restH = false;
	private RDefinition then;
	private String thenId;

	public RLogicBuilder(BuilderContext context) {
		this.context = context;
	}

	public void setTarget(RDefinitionBuilder target) {
		this.target = target;
	}

	public void setOccurenceCount(String occurenceCount) {
		this.occurenceCount = occurenceCount;
	}

	public void setRestH(boolean restH) {
		this.restH = restH;
	}

	public void setThen(RDefinition then) {
		this.then = then;
	}

	public void setThen(String thenId) {
		this.thenId = thenId;
	}

	/**
	 * An RDefinition set directly takes precedence over an ID. The ID is only resolved here, so
	 * that definition just has to be in storage by build time.
	 */
	private void preBuild() {
		if (then == null && thenId != null) {
			then = context.getStorage().getRDefinition(thenId);
		}
	}

	public RLogic build() {
		preBuild();
		RLogic.Builder builder = new RLogic.Builder(target.get());
		// The occurrence count is passed on only when set, while restH is always passed and
		// defaults to false.
		if (occurenceCount != null) {
			builder.withOccurrenceCount(occurenceCount);
		}
		builder.withRestH(restH);
		if (then != null) {
			builder.withThenRDefinition(then);
		}
		return builder.build();
	}
}
