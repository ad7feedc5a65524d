package beldetia.sss.search.model;

/**
 * Maps between the inner atom indexes of the prepared search data and the indexes of the
 * rearranged molecule; -1 where an atom has no counterpart.
 */
public interface SearchDataAtomMapper {

    int getInnerToRearrangedMap(int innerAtomIndex);

    int getRearrangedToInnerMap(int rearrangedAtomIndex);
}
