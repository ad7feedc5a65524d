package beldetia.marvin.collecting.network;

import java.util.concurrent.Future;

/**
 * Implementation of a data sender interface is responsible for data send-in. 
 *
 * <p>Instances should be created with a {@link SenderFactory}.
 * 
 */
public interface UsageDataSender {


    /**
     * Sends in the collected data to the implementation's target.
     *
     * @param data the collected data serialized
     * @return the {@link Future} of the send-in with the success flag
     */
    Future<Boolean> send(final String data);
}
