/*
 * Turns a noam position-variation bond into one CCL bond between two ends. A side with several
 * atoms is represented by the central atom of a new multicenter sgroup. Optional display locations
 * from the mediator place those sgroups. The base converter supplies atom lookup, bond creation
 * and the extra property.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NoamPositionVariationBondConverter extends MulticenterBondConverter<PositionVariationBond> {

    private static final Logger LOG = LoggerFactory.getLogger(NoamPositionVariationBondConverter.class);

    public NoamPositionVariationBondConverter(Mediator mediator, Molecule noamMolecule) {
        super(mediator, noamMolecule);
    }

    @Override
    public MolBond convert(PositionVariationBond posVarBond) {
        BondType bondType = posVarBond.getType();

        if (bondType == BondType.COORDINATE) {
            bondType = BondType.SINGLE;
            LOG.warn("Coordinate type is not supported, using single type");
        }

        // At least one side needs two or more atoms, so one start atom with one end atom throws
        // IllegalStateException.
        if (posVarBond.getStartAtoms().size() < 2 && posVarBond.getEndAtoms().size() < 2) {
            throw new IllegalStateException("Either start atoms or end atoms must contain at least two atoms");
        }

        Optional<CustomBondDisplayProperties> cbdpOpt =
            mediator.getCustomDisplayProperties().getDisplayProperties(posVarBond);
        // Each location is null when there are no display properties or they hold no such
        // location.
        Point startLocation = cbdpOpt.flatMap(CustomBondDisplayProperties::getStartLocation).orElse(null);
        Point endLocation = cbdpOpt.flatMap(CustomBondDisplayProperties::getEndLocation).orElse(null);

        MolAtom startAtom = createMulticenterAtom(getCclAtoms(posVarBond.getStartAtoms()),
            startLocation);
        MolAtom endAtom = createMulticenterAtom(getCclAtoms(posVarBond.getEndAtoms()),
            endLocation);

        MolBond cclBond = createBond(startAtom, endAtom, bondType);
        setExtraProperty(cclBond, posVarBond);
        return cclBond;
    }

    /**
     * A side with exactly one atom reuses that atom; any other count, zero included, builds a
     * multicenter sgroup and returns its central atom.
     */
    private MolAtom createMulticenterAtom(Collection<MolAtom> cclAtoms, Point location) {
        return cclAtoms.size() == 1
            ? cclAtoms.iterator().next()
            : createMulticenterSgroup(cclAtoms, location).getCentralAtom();
    }
}
