package com.beldetia.noam.model.groups;

import java.util.Optional;

/**
 * {@link RepeatingGroup} that represents random repeat of a structure unit
 * according to specified polymerization
 */
public interface Copolymer extends RepeatingGroup {

    /**
     * @return {@link Polymerization}
     */
    Optional<Polymerization> getPolymerization();

    /**
     * @param polymerization
     *      can be null
     */
    void setPolymerization(Polymerization polymerization);
}
