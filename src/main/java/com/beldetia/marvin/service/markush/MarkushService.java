/*
 * Runs one Markush enumeration: a fresh handler builds a molecule filter from the request, imports
 * the request's structure into an enumeration iterator, then pulls generated molecules one at a
 * time. It keeps those the filter accepts, exported in the requested format, and stops when the
 * iterator runs out, the result limit is hit or the deadline passes. The result then holds the
 * kept molecules, their count, why the loop stopped and the iterator's combinatorial count. Import
 * or export failures come out as MolFormatException, and filter or enumeration errors as
 * MarkushServiceException.
 */
package com.beldetia.marvin.service.markush;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.marvin.service.util.LogStandardizer;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarkushService {

    private static final Logger LOG = LoggerFactory.getLogger(MarkushService.class);

    public MarkushEnumerationResult enumerate(MarkushEnumerationRequest request) throws IOException {
        LOG.debug("Markush enumeration started for: {}", LogStandardizer.safeString(request.toString()));

        // A new handler per call keeps each request's filter, deadline, iterator and results
        // apart, since the handler stores all of them in mutable fields.
        MarkushEnumerationHandler handler = new MarkushEnumerationHandler();
        try {
            return handler.enumerate(request);
        } catch (IOException e) {
            LOG.debug("Import failed for molecule");
            throw new MolFormatException(e.getMessage(), e);
        } catch (MarkushServiceException e) {
            // The rethrown message gains the request's filter expression in parentheses, so a
            // failure can be traced back to the expression that caused it.
            throw new MarkushServiceException(e.getMessage() + "(" + request.getChemicalTermsFilterExpression() + ")", e);
        }
    }

    private static class MarkushEnumerationHandler {

        private MarkushEnumerationRequest request;
        private MoleculeFilter filter;
        private Long timeoutDueMillis;
        private MarkushEnumerationIterator markushIterator;
        private List<String> resultMolecules = Lists.newArrayList();

        public MarkushEnumerationResult enumerate(MarkushEnumerationRequest request) throws IOException {
            this.request = request;
            filter = FilterFactory.createFrom(request);
            markushIterator = new MarkushEnumerationIterator(MolImporter.importMol(request.getStructure()), toOptions(request));

            resultMolecules = Lists.newArrayList();
            return execute();
        }

        private static MarkushEnumerationIterator.Options toOptions(MarkushEnumerationRequest request) {
            return MarkushEnumerationIterator.Options.of()
                    .valenceFilterEnabled(request.getEnableValenceFilter());
        }

        private MarkushEnumerationResult execute() throws IOException {
            // The deadline must be set before iterate, because canContinue reads it on every step
            // of the loop.
            initTimeoutDue();
            iterate();
            return buildResult();
        }

        private void initTimeoutDue() {
            timeoutDueMillis = orNull(request.getTimeoutInMilliseconds(), ms -> System.currentTimeMillis() + ms);
        }

        private static <T, R> R orNull(T nullable, Function<T, R> transformer) {
            return nullable == null ? null : transformer.apply(nullable);
        }

        private void iterate() throws IOException {
            while (canContinue()) {
                Molecule molecule = markushIterator.next();
                if (filter.test(molecule)) {
                    resultMolecules.add( export(molecule) );
                }
            }
        }

        private boolean canContinue() {
            // Checked only before each molecule, so the deadline can be overrun by however long
            // one next, filter test or export takes; with a max result count of 0 the loop never
            // runs at all.
            return hasNext() && ! isMaxResultCountReached() && ! checkTimeoutReached();
        }

        private boolean hasNext() {
            return markushIterator.hasNext();
        }

        private boolean isMaxResultCountReached() {
            return request.getMaxResultCount() != null && resultMolecules.size() >= request.getMaxResultCount();
        }

        /**
         * Example: a 500 ms timeout started at time 1000 gives a due time of 1500; the loop goes
         * on while the current time is at most 1500 and stops from 1501.
         */
        private boolean checkTimeoutReached() {
            return timeoutDueMillis != null && timeoutDueMillis < System.currentTimeMillis();
        }

        private String export(Molecule molecule) throws IOException {
            return MolExporter.exportToFormat(molecule, request.getResultStructureFormat());
        }

        /**
         * The order settles ties: if the iterator runs out just as the limit is reached (max 3 and
         * exactly 3 accepted molecules), the status is COMPLETE; TIMEOUT is the fallback because
         * it is the only other way the loop ends.
         */
        private MarkushEnumerationResult.Status status() {
            if (! hasNext()) {
                return MarkushEnumerationResult.Status.COMPLETE;
            }
            if (isMaxResultCountReached()) {
                return MarkushEnumerationResult.Status.RESULT_LIMIT_REACHED;
            }
            return MarkushEnumerationResult.Status.TIMEOUT;
        }

        private MarkushEnumerationResult buildResult() {
            MarkushEnumerationResult result = new MarkushEnumerationResult();
            result.setMolecules(resultMolecules);
            result.setResultCount(resultMolecules.size());
            result.setStatus(status());
            // Comes straight from the iterator, so neither the result limit nor the timeout
            // changes it.
            result.setCombinatorialCount(markushIterator.getCombinatorialCount());
            return result;
        }
    }
}
