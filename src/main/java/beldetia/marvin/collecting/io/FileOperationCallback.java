/*
 * Lets file worker threads tell the manager whether an operation on one file completed.
 */
package beldetia.marvin.collecting.io;

public interface FileOperationCallback {

    void success();

    void failure();
}
