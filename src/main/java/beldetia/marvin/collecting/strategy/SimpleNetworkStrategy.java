package beldetia.marvin.collecting.strategy;

import beldetia.marvin.collecting.UsageDataCollector;
import beldetia.marvin.collecting.network.SendInCallback;
import beldetia.marvin.collecting.network.SenderFactory;
import beldetia.marvin.collecting.network.UsageDataSender;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple data send-in strategy using network.
 * 
 * <p>Data send-in waits for the result until the given timeout; failures
 * are logged and not rethrown.
 * 
 * <p>Applications may choose to send over the network in both the UI thread or 
 * in another. A service may be in charge of sending in the data to a server 
 * in the latter case, whereas no service implementation is necessary in the
 * first case.
 * 
 * It is advised to only use this strategy in batch processes, 
 * or if blocking the UI is preferable.
 * In other cases this strategy is not recommended.
 * 
 */
public class SimpleNetworkStrategy implements SendInStrategy {
    
    private static final Logger LOG = 
            LoggerFactory.getLogger(SimpleNetworkStrategy.class);
    
    
    protected final SenderFactory senderFactory;

    
    /**
     * Creates the instance.
     * 
     * @param senderFactory {@link SenderFactory} instance
     */
    public SimpleNetworkStrategy(SenderFactory senderFactory) {
        this.senderFactory = senderFactory;
    }
    
    
    @Override
    public void startup(long timeoutInMillis) { }


    @Override
    public void sendIn(UsageDataCollector collector, long timeoutInMillis, 
            SendInCallback callback) {
        
        String data = collector.serialize();
        sendInOverSender(data, timeoutInMillis);
        
        // Called even if the send-in failed, since failures are only logged.
        callback.success();
    }

    
    /**
     * Sends in the collected data to the underlying {@link UsageDataSender} 
     * instance.
     * 
     * @param data serialized data
     * @param timeoutInMillis timeout of sending data in millisecs
     * @return <tt>true</tt> only if the send-in call ran smoothly
     */
    protected boolean sendInOverSender(String data, long timeoutInMillis) { 

        // The sender is created inside the task, so each send-in gets a fresh sender from the
        // factory on the new thread.
        FutureTask<Boolean> sendInAllFuture = 
                new FutureTask<Boolean>(() -> {

                    UsageDataSender sender = senderFactory.create();
                    // Blocks the worker thread until the sender's own future completes; only the
                    // outer get below is bounded by the timeout.
                    return sender.send(data).get();
                });

        // A new thread per call; on timeout it is not cancelled and may keep running in the
        // background.
        new Thread(sendInAllFuture).start();

        try {
            // Any interruption, timeout or sender failure is logged and reported as false, never
            // rethrown.
            return 
                sendInAllFuture.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException 
                        | ExecutionException e) {
                   
            LOG.error("Data send-in failed.", e);
            return false;
        }
    }
}
