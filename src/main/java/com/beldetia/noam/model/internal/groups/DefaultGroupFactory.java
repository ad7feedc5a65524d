/*
 * Lets other packages create the package-private group classes through the GroupFactory interface;
 * each method simply calls the matching constructor and adds no checks of its own.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.GroupFactory;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;

/**
 * Default and constant {@link GroupFactory} instance.
 *
 */
public enum DefaultGroupFactory implements GroupFactory {

    /**
     * The enum's single constant makes this a singleton, and it holds no fields.
     */
    INSTANCE;

    @Override
    public Abbreviation createAbbreviation(String id, Structure parent, String name) {
        // The DefaultAbbreviation constructor rejects null or blank names with
        // IllegalArgumentException; createAminoAcid goes through the same check.
        return new DefaultAbbreviation(id, parent, name);
    }

    @Override
    public AminoAcid createAminoAcid(String id, Structure parent, String name) {
        return new DefaultAminoAcid(id, parent, name);
    }

    @Override
    public GeneralGroup createGeneralGroup(String id, Structure parent) {
        return new DefaultGeneralGroup(id, parent);
    }


    @Override
    public RepeatingUnit createRepeatingUnit(String id, Structure parent,
        String repetitionLabel) {
        return new DefaultRepeatingUnit(id, parent, repetitionLabel);
    }


    @Override
    public Copolymer createCopolymer(String id, Structure parent) {
        return new DefaultCopolymer(id, parent);
    }


    @Override
    public MultipleGroup createMultipleGroup(String id, Structure parent) {
        return new DefaultMultipleGroup(id, parent);
    }
}
