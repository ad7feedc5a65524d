/*
 * Contract for building an expanded abbreviation from atoms, a label, attachments and attached
 * data.
 */
package beldetia.core.builders;

public interface ExpandedAbbreviationBuilder<A, B> {
    A addAtom(A atom);

    void add();

    void setLabel(String label);

    void createAttachment(A atom, int ligandNumber);

    AttachedDataBuilder<A> createAttachedDataBuilder();
}
