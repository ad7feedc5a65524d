package com.beldetia.noam.tools.numbering;

import com.beldetia.noam.model.utility.IdGenerator;

/**
 * Hands out reference ids from one place, with a separate sequence for atoms ("a1", "a2", ...),
 * bonds ("b1", ...), molecules ("m1", ...) and every other element ("o1", ...), so that ids stay
 * unique within a document when one instance is shared.
 */
public class CentralIdGenerator {

    private final IdGenerator atomIdGenerator = new IdGenerator("a", 1);
    private final IdGenerator bondIdGenerator = new IdGenerator("b", 1);
    private final IdGenerator moleculeIdGenerator = new IdGenerator("m", 1);
    private final IdGenerator generalIdGenerator = new IdGenerator("o", 1);

    public String getNextAtomId() {
        return atomIdGenerator.generateNextId();
    }

    public String getNextBondId() {
        return bondIdGenerator.generateNextId();
    }

    public String getNextMoleculedId() {
        return moleculeIdGenerator.generateNextId();
    }

    public String getNextGeneralId() {
        return generalIdGenerator.generateNextId();
    }

    /**
     * The atom sequence itself, so ids taken from it and from {@link #getNextAtomId()} never repeat.
     *
     * @return the generator of atom ids
     */
    public IdGenerator getAtomIdGenerator() {
        return atomIdGenerator;
    }
}
