package beldetia.marvin.collecting;

import com.beldetia.common.annotations.PublicApi;

/**
 * Display these values in your implementation
 */
@PublicApi
public enum Consent {
    /**
     * The user's answer on usage data collection; NONE means no answer has been given.
     */
    ACCEPT,
    DECLINE,
    NONE
}
