package beldetia.marvin.collecting.strategy;

import beldetia.marvin.collecting.UsageDataCollector;
import beldetia.marvin.collecting.network.SendInCallback;

/**
 * Interface to an implementation of a data send-in strategy.
 * 
 * <p>
 * Implementations of this interface can use the facilities of a 
 * {@code UsageDataSender} or use file writing to implement a send-in strategy.
 * The implementation can make use of any of these services or use them both.
 * 
 * For example this is the case if the data sending can be postponed: the 
 * serialized data can be written to a file at a send-in if there is no
 * connection, and the data in the file can be sent when there is connection. 
 * </p>
 * 
 * <p>The methods may be called from any thread, not necessarily the UI thread.  
 * </p>
 * 
 * <p>Implementing class should be thread-safe. The usage of the underlying 
 * {@code UsageDataSender} should be thread-safe as well.
 * </p>
 * 
 */
public interface SendInStrategy {

    /**
     * Method that is called at a startup of 
     * an instance connected to this strategy.
     * 
     * @param timeoutInMillis the timeout in millisecs
     */
    void startup(long timeoutInMillis);
    
    
    /**
     * Implementation for collector data sending-in. 
     * 
     * @param collectedData filled {@link UsageDataCollector} instance,
     *        not null
     * @param timeoutInMillis data sending timeout in millisecs
     * @param callback a {@link SendInCallback} instance
     */
    void sendIn(final UsageDataCollector collectedData, 
            final long timeoutInMillis, final SendInCallback callback);
    

    // empty implementation
    SendInStrategy EMPTY = new SendInStrategy() {
        
        // Startup does nothing, so no background work is started.
        @Override
        public void startup(long timeoutInMillis) {
            // do nothing
        }

        // No-op strategy: nothing is sent or stored, and the callback is never invoked.
        @Override
        public void sendIn(UsageDataCollector collectedData, long timeoutInMillis, 
                SendInCallback callback) {
            // do nothing
        }
    };
}
