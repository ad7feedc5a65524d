package beldetia.marvin.collecting.strategy;

import beldetia.marvin.collecting.UsageDataCollector;
import beldetia.marvin.collecting.io.UsageFileManager;
import beldetia.marvin.collecting.network.SendInCallback;

/**
 * Data send-in strategy that writes the data to a file.
 *
 * <p>Each {@link #sendIn(UsageDataCollector, long, SendInCallback)} call 
 * writes out the collected data to a file.
 * </p>
 * 
 */
public class SimpleDiskStrategy implements SendInStrategy {

    @Override
    public void startup(final long timeoutInMillis) {
        // nothing to do at startup
    }


    @Override
    public void sendIn(final UsageDataCollector collector, 
            final long timeoutInMillis, final SendInCallback callback) {
        
        // Serialization happens on the calling thread; the callback runs after the write returns.
        UsageFileManager.DEFAULT.writeToFile(collector.serialize());
        callback.success();
    }
}
