/*
 * Declares the two asynchronous usage file operations and DEFAULT, the shared instance that
 * callers use.
 */
package beldetia.marvin.collecting.io;

import beldetia.marvin.collecting.network.UsageDataSender;

import java.util.concurrent.Future;

public interface UsageFileManager {

    UsageFileManager DEFAULT = new DefaultUsageFileManager();

    Future<Boolean> writeToFile(String data);

    Future<Boolean> sendInFiles(UsageDataSender sender);

}
