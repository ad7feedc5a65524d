/*
 * Turns one MElectronContainer into an Electron attached to the already converted atom. Its type
 * comes from the radical flag and point count, and its location is the average of its points. The
 * result is registered in the mediator so electron flows can resolve it, and the container's
 * properties are copied as strings into extra properties.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronType;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.Optional;

public class CclElectonConverter implements Converter<MElectronContainer, Electron> {
	private final CclConverterMediator mediator;

	public CclElectonConverter(CclConverterMediator mediator) {
		this.mediator = mediator;
	}

	@Override
	public Electron convert(MElectronContainer mElectronContainer) {
		String id = mediator.getGraphicalObjectIdGenerator().generateNextId();
		MolAtom molAtom = mElectronContainer.getAtom();
		// Throws IllegalStateException when the atom has no mapping, so molecules must be
		// converted before electrons.
		Atom atom = getAtom(molAtom);
		ElectronType type = getElectronType(mElectronContainer);

		Electron electron = DefaultComponentFactory.INSTANCE.createElectron(id, atom, type);
		getLocationIfMeaningful(mElectronContainer).ifPresent(electron::setLocation);
		// Registration lets CclElectonFlowConverter resolve flows that start from this container.
		mediator.add(mElectronContainer, electron);
		copyProperties(mElectronContainer, electron);
		return electron;
	}

	/**
	 * Returns the mean of the points only if some coordinate is non-zero; for example (0,0,0) and
	 * (2,4,0) give (1,2,0), while all-zero points or zero points give empty and no location is
	 * set.
	 */
	private Optional<Point> getLocationIfMeaningful(MElectronContainer mElectronContainer) {
		boolean locationISet = false;
		double sumX = 0;
		double sumY = 0;
		double sumZ = 0;
		int eCount = mElectronContainer.getPointCount();
		for (int i = 0; i < eCount; i++) {
			double x = mElectronContainer.getPoint(i).getLocation().x;
			double y = mElectronContainer.getPoint(i).getLocation().y;
			double z = mElectronContainer.getPoint(i).getLocation().z;
			locationISet = locationISet || x != 0 || y != 0 || z != 0;
			sumX += x;
			sumY += y;
			sumZ += z;
		}
		return locationISet ? Optional.of(new Point(sumX / eCount, sumY / eCount, sumZ / eCount)) : Optional.empty();
	}

	private ElectronType getElectronType(MElectronContainer mElectronContainer) {
		// A non-radical container is a lone pair whatever its point count; a radical with one
		// point is RADICAL, any other count RADICAL_PAIR.
		if (!mElectronContainer.isRadical()) {
			return ElectronType.LONE_PAIR;
		}
		if (mElectronContainer.getPointCount() == 1) {
			return ElectronType.RADICAL;
		} else {
			return ElectronType.RADICAL_PAIR;
		}
	}

	private Atom getAtom(MolAtom molAtom) {
		Atom atom = mediator.get(molAtom);
		if (null == atom) {
			throw new IllegalStateException("MolAtom was not converted properly previously");
		}
		return atom;
	}

	private void copyProperties(MElectronContainer mElectronContainer, Electron electron) {
		ExtraProperties extraProperties = mediator.getNoamDocument().getExtraProperties(electron);
		mElectronContainer.propertySet().forEach(entry -> {
					// Every value is stored through toString, so type information is not kept.
					extraProperties.add(entry.getKey(), entry.getValue().toString());
				}
		);
	}
}
