package beldetia.marvin.calculations;

import com.beldetia.common.annotations.PublicApi;

/**
 * Enumeration constants to select prediction algorithms of
 * {@link LogPPlugin}.
 *
 *
 * @see LogPPlugin
 */
@PublicApi
public enum LogPMethod {
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	CONSENSUS, KLOPMAN, PHYSPROP, BELDETIA, USER_DEFINED
}
