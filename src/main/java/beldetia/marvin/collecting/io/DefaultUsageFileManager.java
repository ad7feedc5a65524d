/*
 * Keeps numbered usage data files named data<N>.log in a usage_data directory under the dot
 * directory, using indices 0 to 999. onDisk holds the indices whose file exists. transitional
 * holds the indices being written or sent right now. writeToFile and sendInFiles pick indices and
 * mark them busy under the manager's lock, then hand the work to FileWriter or FileSender threads.
 * Those threads report back through callbacks that take the same lock. If the directory cannot be
 * found or created, every call returns an already completed false future.
 */
package beldetia.marvin.collecting.io;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.collecting.network.UsageDataSender;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for all file operations connected to usage data.
 * If both reading and writing wasn't allowed on the usage_data directory, every method calls will do nothing.
 * Whenever a file is about to be written/read, it won't be written to/read from in any other case untill this operation is done.
 */
class DefaultUsageFileManager implements UsageFileManager {

    private static final String USAGE_DATA_DIR_NAME = "usage_data";
    /**
     * Serves both as a regex for listing files and, with its group replaced, as a name template:
     * index 7 gives data7.log.
     */
    private static final String USAGE_DATA_FILE_NAME_PATTERN = "data(\\d+).log";
    /**
     * Limits indices to 0..999; when every slot is stored or busy, writes return false.
     */
    private static final int MAX_NUMBER_OF_FILES = 1000;

    /**
     * Indices whose file exists, changed only after a successful write or send.
     */
    private final Set<Integer> onDisk;
    /**
     * Indices being written or sent; they are skipped by both new writes and new sends, so no file
     * is handled by two operations at once.
     */
    private final Set<Integer> transitional;
    /**
     * Null when the directory could not be found or created; canReadAndWrite checks exactly this.
     */
    private final File usageDataDir;

    DefaultUsageFileManager() {
        this.onDisk = new HashSet<>();
        this.transitional = new HashSet<>();
        this.usageDataDir = attemptToCreateUsageDataDir();
        attemptToReadFilesOnDisk();
    }

    private File attemptToCreateUsageDataDir() {
        File dir = new File(DotfileUtil.getDotDir(), USAGE_DATA_DIR_NAME);
        try {
            // An existing directory is reused; otherwise mkdirs creates it together with any
            // missing parent directories.
            if (dir.exists() || dir.mkdirs()) {
                return dir;
            } else {
                return null;
            }
        } catch (SecurityException e) {
            return null;
        }
    }

    private void attemptToReadFilesOnDisk() {
        if (!canReadAndWrite()) {
            return;
        }
        // Picks up files left by earlier runs so a later sendInFiles can send them in.
        File[] files = usageDataDir.listFiles((dir, name) -> name.matches(USAGE_DATA_FILE_NAME_PATTERN));
        onDisk.addAll(Arrays.stream(files).map(this::toNum).toList());
    }

    @Override
    public synchronized Future<Boolean> writeToFile(String data) {
        // A result of -1 means all 1000 slots are stored or busy.
        int index = getNextEmptyIndex();
        if (!canReadAndWrite() || index < 0) {
            return doNothing();
        }
        // Marked busy while the lock is still held, so a concurrent write cannot pick the same
        // index and a send cannot take the half-written file.
        transitional.add(index);
        return new FileWriter(toFile(index), new FileOperationCallbackImpl(index, true)).writeData(data);
    }

    @Override
    public synchronized Future<Boolean> sendInFiles(UsageDataSender sender) {
        Set<Integer> indexes = getNonSentIndexes();
        if (!canReadAndWrite() || indexes.isEmpty()) {
            return doNothing();
        }
        transitional.addAll(indexes);
        // Files are sent one after another, each waiting on the previous future; result is
        // overwritten each time, so the value returned is that of the last file sent.
        Callable<Boolean> resultCallable = () -> {
            boolean result = true;
            for (int i : indexes) {
                result = sendInFile(sender, i).get();
            }
            return result;
        };
        FutureTask<Boolean> sendIn = new FutureTask<>(resultCallable);
        // Runs on a new thread so this synchronized method returns at once; the callbacks that run
        // later need the same lock.
        new Thread(sendIn).start();
        return sendIn;
    }

    private Future<Boolean> sendInFile(UsageDataSender sender, int index) {
        return new FileSender(sender, new FileOperationCallbackImpl(index, false)).send(toFile(index));
    }

    private int getNextEmptyIndex() {
        for (int i = 0; i < MAX_NUMBER_OF_FILES; ++i) {
            if (!onDisk.contains(i) && !transitional.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    private Set<Integer> getNonSentIndexes() {
        Set<Integer> answer = new HashSet<>();
        for (int i = 0; i < MAX_NUMBER_OF_FILES; ++i) {
            // Example: with files 0 and 2 on disk and 2 being sent, only {0} is returned.
            if (onDisk.contains(i) && !transitional.contains(i)) {
                answer.add(i);
            }
        }
        return answer;
    }

    private File toFile(int num) {
        return new File(usageDataDir, USAGE_DATA_FILE_NAME_PATTERN.replace("(\\d+)", Integer.toString(num)));
    }

    private int toNum(File file) {
        String fileName = file.getName();
        Pattern pattern = Pattern.compile(USAGE_DATA_FILE_NAME_PATTERN);
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) {
            // Group 1 holds the captured digits, so data42.log gives 42.
            return Integer.parseInt(matcher.group(1));
        }
        return -1;
    }

    private boolean canReadAndWrite() {
        return usageDataDir != null;
    }

    private Future<Boolean> doNothing() {
        // Run at once so callers get a completed future whose get() returns false without
        // blocking.
        FutureTask<Boolean> task = new FutureTask<>(() -> false);
        task.run();
        return task;
    }

    /**
     * Called from worker threads, so it takes the same lock as writeToFile and sendInFiles.
     */
    private synchronized void removeFromTransitional(int index) {
        transitional.remove(index);
    }

    private synchronized void finishDiskOperation(int index, boolean incoming) {
        // A finished write adds the index to onDisk; a finished send, whose file is already
        // deleted, removes it.
        if (incoming) {
            onDisk.add(index);
        } else {
            onDisk.remove(index);
        }
    }

    @SuppressWarnings("UnnecessaryInnerClass")
    private class FileOperationCallbackImpl implements FileOperationCallback {

        private final int index;

        private final boolean incoming;

        FileOperationCallbackImpl(int index, boolean incoming) {
            this.index = index;
            this.incoming = incoming;
        }

        @Override
        public void success() {
            removeFromTransitional(index);
            finishDiskOperation(index, incoming);
        }

        @Override
        public void failure() {
            // Only the busy mark is cleared: a failed send leaves the file in onDisk for a later
            // sendInFiles to retry, and a failed write leaves the slot free for reuse.
            removeFromTransitional(index);
        }
    }
}
