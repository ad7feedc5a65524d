package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.RepeatingGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Abstract base class for "duplicated groups" that are identical or polymeric copies of the same small graph.
 * For e.g. {@link RepeatingUnit} and {@link Copolymer}.
 *
 */
abstract class AbstractRepeatingGroup extends DefaultGroup implements RepeatingGroup {
    private RepetitionPattern repetitionPattern;
    /**
     * A boxed Boolean, so "never set" (empty) can be told apart from false.
     */
    private Boolean flipped;
    private List<Bond> head;
    private List<Bond> tail;

    /**
     * Base constructor
     *
     * @param id reference id of subclass instance.
     * @param parent {@link Structure} which is the parent of this like: {@link Molecule}, {@link Abbreviation},
     * {@link RepeatingUnit}, etc.
     */
    protected AbstractRepeatingGroup(String id, Structure parent) {
        super(id, parent);
    }

    @Override
    public Optional<RepetitionPattern> getRepetitionPattern() {
        return Optional.ofNullable(repetitionPattern);
    }

    @Override
    public void setRepetitionPattern(RepetitionPattern repetitionPattern) {
        if (repetitionPattern == null) {
            throw new IllegalArgumentException("Invalid RepetitionPattern: null.");
        }
        this.repetitionPattern = repetitionPattern;
    }

    @Override
    public Optional<Boolean> isFlipped() {
        return Optional.ofNullable(flipped);
    }

    @Override
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    public List<Bond> getHead() {
        // When no head has been set, this gives an empty list; otherwise a read-only view of the
        // stored copy.
        return null == head ?
            Collections.emptyList() :
            Collections.unmodifiableList(head);
    }

    @Override
    public void setHead(List<Bond> crossingBonds) {
        // The bonds are copied, so later changes to the caller's list do not affect the head. A
        // null list throws a NullPointerException.
        head = new ArrayList<>(crossingBonds);
    }

    @Override
    public List<Bond> getTail() {
        return null == tail ?
            Collections.emptyList() :
            Collections.unmodifiableList(tail);
    }

    @Override
    public void setTail(List<Bond> crossingBonds) {
        // The bonds are copied, as in setHead. A null list throws a NullPointerException.
        tail = new ArrayList<>(crossingBonds);
    }

    @Override
    public String toString() {
        return "AbstractRepeatingGroup " + super.toString();
    }
}
