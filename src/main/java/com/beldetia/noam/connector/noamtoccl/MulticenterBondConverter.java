/*
 * Base for converters that turn a Noam bond-like object into a MolBond tied to a multicenter
 * Sgroup. Subclasses get the ccl molecule through the mediator, map the Noam atoms to MolAtoms,
 * build the MulticenterSgroup with a central atom at an optional location, create bonds with the
 * mapped bond type and copy the Noam extra properties onto the bond.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Collection;

abstract class MulticenterBondConverter<T extends BondLike> implements Converter<T, MolBond> {

    protected final Mediator mediator;
    protected final Molecule noamMolecule;

    MulticenterBondConverter(Mediator mediator, Molecule noamMolecule) {
        this.mediator = mediator;
        this.noamMolecule = noamMolecule;
    }

    MulticenterSgroup createMulticenterSgroup(Collection<MolAtom> cclGroupAtoms, Point location) {
        // Gets the ccl molecule for the Noam molecule, converting it on first use, so the group is
        // built inside the same molecule as its atoms.
        beldetia.struc.Molecule cclMolecule = mediator.get(noamMolecule);
        MulticenterSgroup cclGroup = new MulticenterSgroup(cclMolecule);
        cclGroupAtoms.forEach(cclAtom -> {
            cclGroup.add(cclAtom);
            // Each atom is both added to the group and recorded in the molecule as having this
            // group as its Sgroup parent.
            cclMolecule.setSgroupParent(cclAtom, cclGroup, true);
        });
        cclGroup.addCentralAtom();
        // With a null location the central atom keeps whatever position addCentralAtom gave it.
        if (null != location) {
            cclGroup.getCentralAtom().setXYZ(location.getX(), location.getY(), location.getZ());
        }
        return cclGroup;
    }

    Collection<MolAtom> getCclAtoms(Collection<Atom> noamAtoms) {
        // Maps each atom through the mediator's cache and returns an unmodifiable list in input
        // order.
        return noamAtoms.stream().map(mediator::map).toList();
    }

    MolBond createBond(MolAtom start, MolAtom end, BondType noamBondType) {
        var cclBond = new MolBond(start, end);
        // Uses the same bond-type mapping as ordinary bond conversion.
        NoamBondConverter.setBondType(cclBond, noamBondType);
        return cclBond;
    }

    /**
     * Sets the extra property on give molBond. If molBond already has the given
     * property, it will be overwritten.
     */
    protected void setExtraProperty(MolBond molBond, BondLike noamBond) {
        ExtraProperties extraProperties = mediator.getNoamDocument().getExtraProperties(noamBond);
        // Each extra property entry is put onto the MolBond under the same key.
        extraProperties.entrySet().forEach(entry -> molBond.putProperty(entry.getKey(), entry.getValue()));
    }
}
