/*
 * Creates each kind of group under a parent structure, keyed by a reference id. Abbreviations,
 * amino acids and repeating units also take a symbol, while general groups, multiple groups and
 * copolymers do not.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.AminoAcid;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import org.jetbrains.annotations.NotNull;

public interface GroupFactory {

    Abbreviation createAbbreviation(@NotNull String referenceId, @NotNull Structure parent, @NotNull String symbol);

    AminoAcid createAminoAcid(@NotNull String referenceId, @NotNull Structure parent, @NotNull String symbol);

    GeneralGroup createGeneralGroup(@NotNull String referenceId, @NotNull Structure parent);

    MultipleGroup createMultipleGroup(@NotNull String referenceId, @NotNull Structure parent);

    RepeatingUnit createRepeatingUnit(@NotNull String referenceId, @NotNull Structure parent, @NotNull String symbol);

    Copolymer createCopolymer(@NotNull String referenceId, @NotNull Structure parent);
}
