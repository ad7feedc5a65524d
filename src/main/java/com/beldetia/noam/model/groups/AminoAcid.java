package com.beldetia.noam.model.groups;

/**
 * {@link Abbreviation} representing an amino acid residue.
 */
public interface AminoAcid extends Abbreviation {


}
