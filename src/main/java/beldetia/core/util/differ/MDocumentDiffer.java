package beldetia.core.util.differ;

import beldetia.struc.MDocument;

/**
 * Compares the documents of two structures by the presence and the number and classes
 * of their graphical objects.
 */
public class MDocumentDiffer {

    /**
     * @return the description of the first difference, or null if the documents are the same
     */
    public String diff(MDocument d1, MDocument d2) {
        if (d1 == null || d2 == null) {
            return d1 == d2 ? null : DifferUtils.getAttributeDifferenceString("document",
                    d1 == null ? "null" : "not null", d2 == null ? "null" : "not null");
        }
        String d = DifferUtils.compare("document object count", d1.getObjectCount(), d2.getObjectCount());
        for (int i = 0; d == null && i < d1.getObjectCount(); i++) {
            d = DifferUtils.compare("document object " + i, d1.getObject(i).getClass().getSimpleName(),
                    d2.getObject(i).getClass().getSimpleName());
        }
        return d;
    }
}
