package beldetia.marvin.collecting.network;

/**
 * A callback interface to notify success for async data send-in.
 */
public interface SendInCallback {

    /**
     * Callback for async data send-in successful.
     */
    void success();
}
