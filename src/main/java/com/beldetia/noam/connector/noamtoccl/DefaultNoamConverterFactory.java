/*
 * Builds the converters that the noam-to-ccl Mediator uses for each kind of model object. Every
 * getter returns a new converter instance. Most converters receive the mediator itself, so they
 * can map related objects back through it. The atom converter receives only the Noam document, and
 * the group converter only the context passed in by the caller.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.noamtoccl.graphical.NoamGraphicalConverter;
import com.beldetia.noam.connector.noamtoccl.group.NoamGroupConverter;
import com.beldetia.noam.connector.noamtoccl.group.NoamGroupConverterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.Optional;

class DefaultNoamConverterFactory implements NoamConverterFactory {

    private final Mediator mediator;

    DefaultNoamConverterFactory(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public Converter<Atom, MolAtom> getAtomConverter() {
        // Only the document is passed in, so atom conversion cannot reach the mediator's maps.
        return new NoamAtomConverter(mediator.getNoamDocument());
    }

    @Override
    public Converter<Bond, MolBond> getBondConverter() {
        return new NoamBondConverter(mediator);
    }

    @Override
    public Converter<Group, Sgroup> getGroupConverter(NoamGroupConverterContext context) {
        // The context carries the mediator and the target parent molecule for this one group
        // conversion.
        return new NoamGroupConverter(context);
    }

    @Override
    public Converter<Molecule, beldetia.struc.Molecule> getMoleculeConverter() {
        return new NoamMoleculeConverter(mediator);
    }

    @Override
    public Converter<MarkushStructure, RgMolecule> getMarkushConverter() {
        return new NoamMarkushConverter(mediator);
    }

    @Override
    public Converter<Reaction, RxnMolecule> getReactionConverter() {
        return new NoamReactionConverter(mediator);
    }

    @Override
    public Converter<GraphicalElement, Optional<MObject>> getGraphicalConverter() {
        return new NoamGraphicalConverter(mediator);
    }

    @Override
    public Converter<Molecule, Void> getStereoConverter() {
        return new NoamStereoConverter(mediator);
    }

}
