/*
 * Turns an MEFlow into an ElectronFlow whose ends are looked up in the mediator. The source is a
 * bond, an electron, or an atom, and the target is a bond or an atom. One moving electron gives
 * SINGLE and any other count gives DOUBLE. A custom arc is set only when the arc angle differs
 * from the default. Electrons must already be converted and registered, or an electron-sourced
 * flow throws.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.Optional;

public class CclElectonFlowConverter implements Converter<MEFlow, ElectronFlow> {
	private final CclConverterMediator mediator;
	/**
	 * Arc angle taken as the default; a flow with exactly this angle gets no custom arrow.
	 */
	private final double CCL_DEFAULT_ARC_DEGREE = 140.0;

	public CclElectonFlowConverter(CclConverterMediator mediator) {
		this.mediator = mediator;
	}

	@Override
	public ElectronFlow convert(MEFlow meFlow) {
		String id = mediator.getGraphicalObjectIdGenerator().generateNextId();
		Referenceable source = getSource(meFlow);
		Referenceable target = getTarget(meFlow);
		ElectronFlowType type = getType(meFlow);

		ElectronFlow eFlow = DefaultComponentFactory.INSTANCE.createElectronFlow(id, source, target, type);
		getArcIfPresent(meFlow).ifPresent(eFlow::setCustomArrow);
		copyProperties(meFlow, eFlow);
		return eFlow;
	}

	private Optional<ArcParams> getArcIfPresent(MEFlow meFlow) {
		double arcDegree = meFlow.getArcAngle();
		// Exact comparison: 140.0 gives empty, while for example 90.0 builds arc parameters from
		// the flow's first two points.
		if (arcDegree == CCL_DEFAULT_ARC_DEGREE) {
			return Optional.empty();
		}

		Point start = CclPointConverter.INSTANCE.convert(meFlow.getPoint(0));
		Point end = CclPointConverter.INSTANCE.convert(meFlow.getPoint(1));

		return CclConverterUtil.calculateCircularArcParams(start, end, arcDegree);
	}

	private Referenceable getSource(MEFlow meFlow) {
		if (meFlow.sourceIsBond()) {
			// Unlike the electron case, a missing bond or atom mapping is not checked here and is
			// passed on as returned.
			return mediator.get((MolBond) meFlow.getSource());
		} else {
			// An atom source that has an electron container resolves to that container's converted
			// Electron, so the flow starts at the electron rather than the atom.
			MElectronContainer sourceElectrons = meFlow.getMElectronContainer();
			if (null == sourceElectrons) {
				return mediator.get((MolAtom) meFlow.getSource());
			} else {
				Electron electron = mediator.get(sourceElectrons);
				if (electron == null) {
					throw new IllegalStateException("MElectronContainter was not converted properly to Electron in previous steps");
				}
				return electron;
			}
		}
	}

	private Referenceable getTarget(MEFlow meFlow) {
		if (meFlow.sinkIsBond()) {
			return mediator.get((MolBond) meFlow.getSink());
		} else {
			return mediator.get((MolAtom) meFlow.getSink());
		}
	}

	private ElectronFlowType getType(MEFlow meFlow) {
		// Any count other than 1, such as 2, maps to DOUBLE.
		return meFlow.getNumElectrons() == 1 ? ElectronFlowType.SINGLE : ElectronFlowType.DOUBLE;
	}

	private void copyProperties(MEFlow meFlow, ElectronFlow electronFlow) {
		ExtraProperties extraProperties = mediator.getNoamDocument().getExtraProperties(electronFlow);
		meFlow.propertySet().forEach(entry -> {
					// Values are stored through toString, as for electrons.
					extraProperties.add(entry.getKey(), entry.getValue().toString());
				}
		);
	}
}
