package com.beldetia.noam.model.groups;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.RepetitionPattern;

import java.util.List;
import java.util.Optional;

/**
 * {@link Group} that represents repeat of a structure unit
 */
public interface RepeatingGroup extends Group {

    /**
     * @return  Optional {@link RepetitionPattern} if it is available.
     */
    Optional<RepetitionPattern> getRepetitionPattern();

    /**
     * @param repetitionPattern can be null
     */
    void setRepetitionPattern(RepetitionPattern repetitionPattern);

    /**
     * @return whether a repeating unit is flipped or not
     */
    Optional<Boolean> isFlipped();

    /**
     * @param isFlipped
     *      Determines the isFlipped property of a repeating unit.
     */
    void setFlipped(boolean isFlipped);

    /**
     * Returns the list of bonds at the head of the repetition.
     *
     * @return A list of bonds that represents the head of the group.
     */
    List<Bond> getHead();

    /**
     * Sets the list of bonds at the head of the repetition.
     *
     * @see #getHead()
     */
    void setHead(List<Bond> head);

    /**
     * Returns the list of bonds at the tail of the repetition.
     *
     * @see #getHead()
     *
     * @return A list of bonds that represents the tail of the group.
     */
    List<Bond> getTail();

    /**
     * Sets the list of bonds at the tail of the repetition.
     *
     * @param tail
     *      Can be empty
     */
    void setTail(List<Bond> tail);

}
