package beldetia.marvin.collecting.strategy;

import beldetia.marvin.collecting.UsageDataCollector;
import beldetia.marvin.collecting.io.UsageFileManager;
import beldetia.marvin.collecting.network.SendInCallback;
import beldetia.marvin.collecting.network.SenderFactory;
import beldetia.marvin.collecting.network.UsageDataSender;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data send-in strategy using network
 * with a backup disk strategy in case of connection problem.
 * 
 * <p>At send-in, the strategy tries
 * to send data over network. If it fails it writes the data to a file. 
 * 
 * <p>At startup, the strategy sends the data in the files 
 * in a background thread.   
 * 
 */
public class NetworkDiskStrategy extends SimpleNetworkStrategy {
    
    private static final Logger LOG =
        LoggerFactory.getLogger(NetworkDiskStrategy.class);
    
    
    /**
     * Creates the instance.
     * 
     * @param senderFactory {@link SenderFactory} instance
     */
    public NetworkDiskStrategy(SenderFactory senderFactory) {
        super(senderFactory);
    }


    /**
     * The background thread is not a daemon and is never joined, so startup returns at once while
     * stored files are sent; the timeout bounds only the wait, after which the future is
     * cancelled.
     */
    @Override
    public void startup(final long timeoutInMillis) {
        
        // sending in the stored files in the background
        Thread sendInBackgroundThread = new Thread(() -> {
            
            UsageDataSender sender = senderFactory.create();
            
            Future<Boolean> sendInFilesFuture = 
                    UsageFileManager.DEFAULT.sendInFiles(sender);
            
            try {
                if (!sendInFilesFuture.get(timeoutInMillis, 
                        TimeUnit.MILLISECONDS)) {
                    
                    LOG.error("Data send-in at startup failed.");
                }
            } catch (InterruptedException | TimeoutException 
                    | ExecutionException e) {
              
                LOG.error("Data send-in at startup failed. ", e); 
            } finally {
                // Cancelling in finally stops a send-in that outlived the timeout or failed; on an
                // already completed future it has no effect.
                sendInFilesFuture.cancel(true);
            } 
        });
        
        sendInBackgroundThread.start();
    }
    

    @Override
    public void sendIn(final UsageDataCollector collector, 
            final long timeoutInMillis, final SendInCallback callback) {
        
        String data = collector.serialize();
        
        // A failed or timed-out network send falls back to a file, so the data is kept for the
        // next startup.
        if (!sendInOverSender(data, timeoutInMillis)) {
            writeToFileInstead(data);
        }
        
        // The callback is always reported as success, whether the data went over the network or
        // only to disk.
        callback.success();
    }

    
    /**
     * Write to file if sending over network was unsuccessful.
     * 
     * @param data the data serialized
     */
    private void writeToFileInstead(String data) {
        UsageFileManager.DEFAULT.writeToFile(data);
    }
}
