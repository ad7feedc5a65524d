/*
 * Lets a builder take an arc as either a circular angle or full arc parameters.
 */
package com.beldetia.noam.tools.model.builders.behavior;

import com.beldetia.noam.tools.model.builders.ArcParamsBuilder;

public interface HavingArc {

	void setCircularArcAngle(double angle);

	void setArcParams(ArcParamsBuilder arcParams);

}
