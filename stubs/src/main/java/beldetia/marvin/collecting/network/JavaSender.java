/*
 * Stand-in for the sender to the usage-statistics upload server, which is not part of this project
 * (see the README's list of stand-ins). It sends nothing: every send-in reports failure at once, so
 * the callers keep the data as they do when the server cannot be reached.
 */
package beldetia.marvin.collecting.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Sends the collected usage data to the server at a URL.
 */
public class JavaSender implements UsageDataSender {

    /**
     * Creates a sender for the given server.
     * @param url the URL of the usage-statistics server
     */
    public JavaSender(String url) {
    }

    @Override
    public Future<Boolean> send(final String data) {
        return CompletableFuture.completedFuture(Boolean.FALSE);
    }
}
