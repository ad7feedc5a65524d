package beldetia.marvin.collecting;

import beldetia.marvin.collecting.data.ActionData;

/**
 * An object of this type can store data about its lifespan.
 */
public interface UsageDataCollector {

    /**
     * Appends one action to this collector's stored data.
     */
    void collect(ActionData actionData);

    /**
     * @return All stored data serialized.
     */
    String serialize();

}
