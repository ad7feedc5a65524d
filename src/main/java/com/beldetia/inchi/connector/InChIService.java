/*
 * Runs structure-to-InChI, InChI-to-structure, InChIKey and reaction conversions by handing each
 * request to a Callable built by NativeCallFactory. Each method that calls the factory wraps the
 * Callable in a FutureTask, starts it on a new single-thread executor, blocks for the result and
 * shuts the executor down in a finally block. A failure inside the call arrives as
 * ExecutionException and is rethrown as InChIServiceException. An interrupt instead restores the
 * thread's interrupt flag and returns an empty structure, reaction or string. Option enums are
 * joined into one space-separated string with an OS-specific prefix before they are passed on, and
 * the class holds no instance state.
 */
package com.beldetia.inchi.connector;

import com.beldetia.inchi.connector.natives.NativeCallFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains methods for structure<->InChI conversions.
 * Each method delegates to a native call created by <code>NativeCallFactory</code>
 * and runs it on a single-thread executor.
 * 
 *
 */
public class InChIService {
	private static final Logger LOGGER = LoggerFactory.getLogger(InChIService.class);
	
	/**
	 * InChI internal limit
	 */
	public static final int MAXVAL = 20;
	/**
	 *  Maximum Atom next letters. XY or X
	 */
	public static final int ATOM_EL_LEN = 6;
	public static final int NUM_H_ISOTOPES = 3;
	public final static int ISOTOPIC_SHIFT_FLAG = 10000;
	
	/**
	 * Restores structure from InChI string (or from AuxInfo if present).
	 * @param inchi string
	 * @param options of structure restoration
	 * @return Structure DTO from native InChI call
	 */
	public StructureDTO restoreStructureFromInChI(String inchi,
			InChIToStructureOption... options) throws InChIServiceException {
		// Empty fallback that is returned only when the wait is interrupted; a completed task
		// overwrites it.
		StructureDTO result = new StructureDTO(new ArrayList<AtomDTO>(), new ArrayList<BondDTO>(), new ArrayList<StereoInfoDTO>());
		FutureTask<StructureDTO> task;
		// Any input containing "AuxInfo=" takes the AuxInfo path, and the options are then
		// ignored. A null inchi throws NullPointerException here, before the try, so it is not
		// wrapped in InChIServiceException.
		if(inchi.contains("AuxInfo="))
		{
			Callable<StructureDTO> nativeCall = NativeCallFactory.createRestoreAuxInoCall(inchi.trim());
			task = new FutureTask<>(nativeCall);
		}
		else
		{
			// Plain InChI path: the trimmed string and the prefixed option string go to the native
			// call together.
			Callable<StructureDTO> nativeCall = NativeCallFactory.createRestoreInChICall(inchi.trim(), generateNativeOptions(options));
			task = new FutureTask<>(nativeCall);
		}
        // A new executor is made for every call and shut down in finally, so no worker thread
        // outlives the request and calls share no queue.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            // Blocks the caller until the native call ends; there is no timeout, so a call that
            // never returns blocks here indefinitely.
            result = task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			// task.get() clears the interrupt status when it throws, so the flag is set again here
			// so that callers further up can still see the interrupt.
			Thread.currentThread().interrupt();
			 return result;
		} catch (ExecutionException e) {
			// ExecutionException wraps whatever the Callable threw, so the native failure is kept
			// as the cause.
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			// Catches everything else, including Errors and runtime exceptions thrown by execute
			// itself, and reports it as a generic failure.
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			// shutdown lets an already started task finish but accepts no new ones; it runs on
			// success, on the interrupt return and on both throw paths.
			executor.shutdown();
		}
        return result;
	}
	
	/**
	 * Generates InChI from given structure data
	 * @param structure
	 * @param options
	 * @return InChI string
	 */
	public String generateInChIFromStructure(StructureDTO structure,
			StructureToInChIOption... options) throws InChIServiceException {
		// Options are prefixed and space-joined first; with no options the string is empty.
		String opts = generateNativeOptions(options);
		Callable<String> nativeCall = NativeCallFactory.createGenerateInChICall(structure, opts);
        FutureTask<String> task = new FutureTask<>(nativeCall);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            return task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			Thread.currentThread().interrupt();
			 return "";
		} catch (ExecutionException e) {
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Generates standard InChI from given structure data
	 * @param structure
	 * @param options
	 * @return InChI string
	 */
	public String generateStndInChIFromStructure(StructureDTO structure,
			StructureToInChIOption... options) throws InChIServiceException {
		// Same flow as generateInChIFromStructure; only the factory method differs.
		String opts = generateNativeOptions(options);
		Callable<String> nativeCall = NativeCallFactory.createGenerateStndInChICall(structure, opts);
        FutureTask<String> task = new FutureTask<>(nativeCall);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            return task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			Thread.currentThread().interrupt();
			 return "";
		} catch (ExecutionException e) {
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			executor.shutdown();
		}
	}
	
	/**
	 * Generates InChIKey for given structure.
	 * @param structure
	 * @param options
	 * @return InChIKey
	 */
	public String generateInChIKeyFromStructure(StructureDTO structure,
			StructureToInChIOption... options) throws InChIServiceException {
		// Two native calls in sequence, each on its own executor: first the InChI with the given
		// options, then the key from that InChI string.
		String inChI = generateInChIFromStructure(structure, options);
		return generateInChIKeyFromInChI(inChI);
	}

	/**
	 * Generates InChIKey from given <code>inChI</code>
	 * @param inChI
	 * @return
	 */
	public String generateInChIKeyFromInChI(String inChI)
			throws InChIServiceException {
		// The InChI is trimmed before the call; a null argument throws NullPointerException
		// outside the try.
		Callable<String> nativeCall = NativeCallFactory.createGenerateInChIKeyCall(inChI.trim());
        FutureTask<String> task = new FutureTask<>(nativeCall);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            return task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			Thread.currentThread().interrupt();
			 return "";
		} catch (ExecutionException e) {
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			executor.shutdown();
		}
	}


	/**
	 * Restores  structure from RInChI and RAuxInfo
	 * @param rInchi
	 * @param rAuxInfo
	 * @return
	 */
	public ReactionDTO restoreStructureFromRInChI(String rInchi, String rAuxInfo)
			throws InChIServiceException {
		// FORWARD with three empty lists is what an interrupted wait returns.
		ReactionDTO result = new ReactionDTO(ReactionDirection.FORWARD, new ArrayList<StructureDTO>(),
				new ArrayList<StructureDTO>(), new ArrayList<StructureDTO>());
		
		// Both strings are trimmed, so neither may be null.
		Callable<ReactionDTO> nativeCall = NativeCallFactory.createRestoreRInChICall(rInchi.trim(), rAuxInfo.trim());
        FutureTask<ReactionDTO> task = new FutureTask<>(nativeCall);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            result = task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			Thread.currentThread().interrupt();
			 return result;
		} catch (ExecutionException e) {
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			executor.shutdown();
		}
        return result;
	}


	/**
	 * Generates a RInChI from a RXN file
	 * @param input
	 * @return
	 */
	public String generateRInChIFromMDL(String input)
			throws InChIServiceException {
		// Unlike the other inputs, the RXN text is passed on without trimming.
		Callable<String> nativeCall = NativeCallFactory.generateRInChIFromMDL(input);
        FutureTask<String> task = new FutureTask<>(nativeCall);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            return task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			Thread.currentThread().interrupt();
			 return "";
		} catch (ExecutionException e) {
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Generates a RInChIKey from a RXN file
	 * @param input
	 * @param keyType
	 * @return
	 */
	public String generateRInChIKeyFromMDL(String input,
			RInChIKeyType keyType) throws InChIServiceException {
		// The key type enum is passed through unchanged to the factory.
		Callable<String> nativeCall = NativeCallFactory.generateRInChIKeyFromMDL(input, keyType);
        FutureTask<String> task = new FutureTask<>(nativeCall);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(task);
            return task.get();
		} catch (InterruptedException e) {
			LOGGER.warn("Call was interrupted", e);
			Thread.currentThread().interrupt();
			 return "";
		} catch (ExecutionException e) {
			throw new InChIServiceException("Could not execute native call.", e);
		} catch (Throwable t) {
			throw new InChIServiceException("Unknown error.", t);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Maps each option to prefix plus getOption() and joins them with single spaces. For example,
	 * two options whose texts are "A" and "B" give "/A /B" on Windows and "-A -B" elsewhere; no
	 * options give "".
	 */
	private String generateNativeOptions(StructureToInChIOption... options) {
		List<StructureToInChIOption> opts = Arrays.asList(options);
		String prefix = getOptionPrefix();
		return opts.stream().map(x -> prefix + x.getOption())
				.collect(Collectors.joining(" "));
	}
	
	/**
	 * Same joining for restore options; NO_OP has an empty option text, so it alone yields just
	 * the prefix, "/" or "-".
	 */
	private String generateNativeOptions(InChIToStructureOption... options) {
		List<InChIToStructureOption> opts = Arrays.asList(options);
		String prefix = getOptionPrefix();
		return opts.stream().map(x -> prefix + x.getOption())
				.collect(Collectors.joining(" "));
	}
	
    /**
     * Returns "/" on Windows and "-" on every other OS, as reported by SystemUtils at class load.
     */
    private String getOptionPrefix()
    {
    	// Option prefix depends on the operating system
    	String prefix = "";
    	if (SystemUtils.IS_OS_WINDOWS) 
    	{
    	    prefix = "/";
        } 
    	else 
        {
    		prefix = "-";
    	}
    	return prefix;
    }
}
