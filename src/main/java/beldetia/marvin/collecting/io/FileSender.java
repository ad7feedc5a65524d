/*
 * Sends the content of one usage data file through a UsageDataSender on a new thread. The file is
 * deleted and success is reported only when the sender's future yields true.
 */
package beldetia.marvin.collecting.io;

import beldetia.marvin.collecting.network.UsageDataSender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileSender {

    private static final Logger LOG = LoggerFactory.getLogger(FileSender.class);

    private final UsageDataSender sender;
    private final FileOperationCallback callBack;

    FileSender(UsageDataSender sender, FileOperationCallback callback) {
        this.sender = sender;
        this.callBack = callback;
    }

    public Future<Boolean> send(File file) {
        // Returns at once; the returned future completes only after the sender's own future does.
        FutureTask<Boolean> task = new FutureTask<>(new FileSenderCallable(file));
        new Thread(task).start();
        return task;
    }

    private String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private class FileSenderCallable implements Callable<Boolean> {

        private final File file;

        FileSenderCallable(File file) {
            this.file = file;
        }

        @Override
        public Boolean call() throws Exception {
            try {
                String data = readFile(file);
                Future<Boolean> sent = sender.send(data);
                LOG.debug("Sending in from file: " + file);
                // Blocks this worker thread until the sender's future finishes.
                boolean result = sent.get();
                if (result) {
                    // The file is deleted before success() so the manager drops the index only
                    // once the file is gone; if the delete throws, the catch reports failure
                    // instead.
                    Files.delete(file.toPath());
                    callBack.success();
                } else {
                    callBack.failure();
                }
                return result;
            } catch (Exception e) {
                callBack.failure();
                throw e;
            }
        }
    }
}
