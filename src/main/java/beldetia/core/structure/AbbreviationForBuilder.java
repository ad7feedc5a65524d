package beldetia.core.structure;

/**
 * Represents an Abbreviation for the use of a Structure builder
 */
public interface AbbreviationForBuilder extends MoleculeForBuilder {

    /**
     * Number of attachment points the abbreviation offers to the builder.
     */
    int getAttachmentPointCount();
}
