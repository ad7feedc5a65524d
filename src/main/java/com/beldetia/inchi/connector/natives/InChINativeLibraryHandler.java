/*
 * Guards the native InChI library with a one-permit semaphore. getInstance blocks until the permit
 * is free, loads the library named "jnainchi" through JNA the first time, and returns the cached
 * proxy after that. releaseInstance disposes JNA Memory blocks and returns the permit. Each
 * successful getInstance has to be paired with one releaseInstance, as the call classes do in
 * their finally blocks.
 */
package com.beldetia.inchi.connector.natives;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.platform.linux.LibC;

import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InChINativeLibraryHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(InChINativeLibraryHandler.class);
    /**
     * One permit means at most one holder of the library at a time, across all threads.
     */
    private static final Semaphore SEMAPHORE = new Semaphore(1);
    /**
     * Loaded once and reused afterwards; only assigned while the permit is held.
     */
    private static InChILibrary instance;

    private InChINativeLibraryHandler() {
    }

    static InChILibrary getInstance() {
        LOGGER.debug("Request for InChI Native library instance. Available permits: {}", SEMAPHORE.availablePermits());
        // Checked before acquiring, so this exception leaves the permit untouched.
        if (SystemUtils.IS_OS_MAC) {
            LOGGER.error("InChI native library is not available for Mac.");
            throw new UnsupportedOperationException("InChI native library is not available for Mac.");
        }
        try {
            // If interrupted, the interrupt flag is restored and the permit is still awaited
            // before continuing, so the later release is matched.
            SEMAPHORE.acquire();
        } catch (InterruptedException e) {
            LOGGER.warn("Call was interrupted", e);
            Thread.currentThread().interrupt();
            SEMAPHORE.acquireUninterruptibly();
        }
        if (instance == null) {
            if (SystemUtils.IS_OS_LINUX) {
            }
            try {
                instance = Native.load(
                        "jnainchi",
                        InChILibrary.class);
            } catch (RuntimeException | Error e) {
                // Load failures return the permit here because the caller's try/finally has not
                // started yet; without this the next getInstance would block forever.
                SEMAPHORE.release();
                throw e;
            }
        }
        LOGGER.debug("Providing InChI Native library instance: {}", instance);
        return instance;
    }

    /**
     * Sets each listed locale variable to "en_US.UTF-8" in the process environment through libc
     * and prints the value read back.
     */
    private static void setEnv() {
        setEnvEntry("LC_NUMERIC");
        setEnvEntry("LC_MONETARY");
        setEnvEntry("LC_CTYPE");
        setEnvEntry("LC_MEASUREMENT");
        setEnvEntry("LC_COLLATE");
        setEnvEntry("LANG");
        setEnvEntry("LC_ALL");
    }

    private static void setEnvEntry(String name) {
        String lang = "en_US.UTF-8";
        // The final argument 1 makes setenv overwrite a variable that already exists.
        LibC.INSTANCE.setenv(name, lang, 1);
        printEnvEntry(name);
    }

    private static void printEnvEntry(String name) {
        // Reads through libc getenv, so the printed value is the native process environment rather
        // than the snapshot that System.getenv returns.
        System.out.println(name + ": " + com.sun.jna.platform.unix.LibC.INSTANCE.getenv(name));
    }

    static void releaseInstance() {
        LOGGER.debug("Unregistering InChI Native library instance: {}", instance);
        // Frees JNA Memory blocks before the next caller can take the permit.
        Memory.purge();
        Memory.disposeAll();
        SEMAPHORE.release();
        LOGGER.debug("Available permits: {}", SEMAPHORE.availablePermits());
    }

}
