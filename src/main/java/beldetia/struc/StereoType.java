package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * Wedge style of a single bond seen from its first atom.
 */
@PublicApi
public enum StereoType {
    UP,
    DOWN,
    WIGGLY
}
