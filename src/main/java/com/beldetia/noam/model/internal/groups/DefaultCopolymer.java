/*
 * A repeating group that adds an optional polymerization setting to what AbstractRepeatingGroup
 * provides; toString prefixes "Copolymer" to the base text.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.Polymerization;

import java.util.Optional;

final class DefaultCopolymer
    extends AbstractRepeatingGroup
    implements Copolymer
{
    private Polymerization polymerization;

    DefaultCopolymer(String id, Structure parent) {
        super(id, parent);
    }

    @Override
    public Optional<Polymerization> getPolymerization() {
        return Optional.ofNullable(polymerization);
    }

    @Override
    public void setPolymerization(Polymerization polymerization) {
        // Null is accepted and clears the setting, which then reads back as empty.
        this.polymerization = polymerization;
    }

    @Override
    public String toString() {
        return "Copolymer " + super.toString();
    }
}
