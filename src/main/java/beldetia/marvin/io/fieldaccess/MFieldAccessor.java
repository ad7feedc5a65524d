package beldetia.marvin.io.fieldaccess;

import beldetia.struc.MDocument;

/**
 * Reads the value of a named field of a record, for the viewer's text columns.
 */
public interface MFieldAccessor {

    /**
     * @param doc the document of the record
     * @param field the name of the field
     * @return the value of the field as text, or null if the record has none
     */
    String getFieldValue(MDocument doc, String field);
}
