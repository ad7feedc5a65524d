/*
 * An abbreviation specialised as an amino acid: validation and attachment-point handling all come
 * from DefaultAbbreviation, and toString only adds a prefix.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.AminoAcid;

final class DefaultAminoAcid
    extends DefaultAbbreviation
    implements AminoAcid
{

    DefaultAminoAcid(String referenceId, Structure parent, String name) {
        super(referenceId, parent, name);
    }

    @Override
    public String toString() {
        return "AminoAcid " + super.toString();
    }
}
