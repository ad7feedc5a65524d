package beldetia.sss.search;

import java.util.ArrayList;

/**
 * The molecule matchers of a search, in the order they are asked.
 */
class MatcherList extends ArrayList<MoleculeMatcher> {

    private static final long serialVersionUID = 1L;
}
