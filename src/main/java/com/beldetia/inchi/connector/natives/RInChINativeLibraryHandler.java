/*
 * Serializes use of the native RInChI library: a one-permit semaphore lets one caller at a time
 * hold the loaded interface. Every successful getInstance must be followed by exactly one
 * releaseInstance, since the release adds a permit back. The library is loaded after the permit is
 * taken and unregistered and forgotten on release, so each use loads it again.
 */
package com.beldetia.inchi.connector.natives;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RInChINativeLibraryHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RInChINativeLibraryHandler.class);

    private static final Semaphore SEMAPHORE = new Semaphore(1);

    private static RInChILibrary instance;

    private RInChINativeLibraryHandler() { }

    static RInChILibrary getInstance() {
        LOGGER.debug("Request for RInChI Native library instance. Available permits: {}", SEMAPHORE.availablePermits());
        // The platform checks run before acquiring, so a rejected call holds no permit.
        if (SystemUtils.IS_OS_MAC) {
            LOGGER.error("InChI native library is not available for Mac.");
            throw new UnsupportedOperationException("InChI native library is not available for Mac.");
        }
        if (!Platform.RESOURCE_PREFIX.equals("linux-x86-64")) {
            LOGGER.error("RInChI native library is only available for linux-x86-64.");
            throw new UnsupportedOperationException("RInChI native library is only available for linux-x86-64.");
        }
        try {
            // If interrupted, the interrupt flag is restored and the call fails without a permit.
            SEMAPHORE.acquire();
        } catch (InterruptedException e) {
            LOGGER.warn("Call was interrupted", e);
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for RInChI native library", e);
        }
        if (instance == null) {
            try {
                instance = Native.load("rinchi", RInChILibrary.class);
            } catch (RuntimeException | Error e) {
                SEMAPHORE.release();
                throw e;
            }
        }
        LOGGER.debug("Providing RInChI Native library instance: {}", instance);
        return instance;
    }

    static void releaseInstance() {
        LOGGER.debug("Unregistering RInChI Native library instance: {}", instance);
        // Frees JNA Memory blocks, unregisters the interface and clears the reference before
        // returning the permit, so the next holder starts with a fresh load.
        Memory.purge();
        Memory.disposeAll();
        Native.unregister(RInChILibrary.class);
        instance = null;
        SEMAPHORE.release();
        LOGGER.debug("Available permits: {}", SEMAPHORE.availablePermits());
    }
}
