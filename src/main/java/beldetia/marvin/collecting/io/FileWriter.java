/*
 * Writes one string to one usage data file on a new thread and reports the outcome to the callback
 * the manager supplied.
 */
package beldetia.marvin.collecting.io;

import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Functions in this class will not be thread-safe!
 */
class FileWriter {

    private static final Logger LOG = LoggerFactory.getLogger(FileWriter.class);

    FileOperationCallback callBack;
    File file;

    FileWriter(File file, FileOperationCallback callBack) {
        this.callBack = callBack;
        this.file = file;
    }

    public Future<Boolean> writeData(String data) {
        // Each call starts its own thread; the returned future yields true after the write or
        // throws if it failed.
        FutureTask<Boolean> task = new FutureTask<>(new FileWriterCallable(file, data));
        new Thread(task).start();
        return task;
    }

    private class FileWriterCallable implements Callable<Boolean> {

        private final File file;
        private final String data;

        FileWriterCallable(File file, String data) {
            this.file = file;
            this.data = data;
        }

        @Override
        public Boolean call() throws Exception {
            try {
                // PrintStream creates or truncates the file, so an index reused after a failed
                // write is overwritten.
                PrintStream ps = new PrintStream(file);
                ps.print(data);
                ps.flush();
                ps.close();
                // success() follows close, so the manager records the index on disk only after the
                // data is flushed.
                callBack.success();
                LOG.debug("Usage data saved in file {}", file.getName());
                return true;
            } catch (Exception e) {
                // Failure clears the busy mark; the exception is rethrown so get() on the future
                // reports it.
                callBack.failure();
                throw e;
            }
        }
    }
}
