/*
 * Runs a ChemicalOperation behind a license check and turns every outcome into a
 * ChemicalServiceResponse. execute first asks the LicenseHandler singleton to validate the license
 * name fixed at construction, then runs the operation and wraps its string as OK. Each caught
 * exception becomes a status plus a JSON error body built by convertToJsonString, while a failed
 * license check yields LICENSE_ERROR with plain text from createLicenseErrorResponse. Input
 * problems map to BAD_REQUEST and are logged at debug; server-side failures map to INTERNAL_ERROR
 * and are logged at error.
 */
package com.beldetia.marvin.service;

import static com.beldetia.marvin.service.response.ChemicalServiceResponseStatus.BAD_REQUEST;
import static com.beldetia.marvin.service.response.ChemicalServiceResponseStatus.INTERNAL_ERROR;
import static com.beldetia.marvin.service.response.ChemicalServiceResponseStatus.OK;

import beldetia.formats.MolFormatException;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import com.beldetia.marvin.service.markush.MarkushServiceException;
import com.beldetia.marvin.service.response.ChemicalServiceErrorResponse;
import com.beldetia.marvin.service.response.ChemicalServiceResponse;
import com.beldetia.marvin.service.response.ChemicalServiceResponseStatus;
import com.beldetia.marvin.service.search.ConversionException;
import com.beldetia.marvin.service.structurechecker.exception.CheckerClassNotFoundException;
import com.beldetia.marvin.service.structurechecker.exception.FixerClassNotFoundException;
import com.beldetia.marvin.service.structurechecker.exception.StructureCheckerDescriptorException;
import com.beldetia.marvin.service.structurechecker.exception.StructureFixerException;
import com.beldetia.marvin.service.util.uid.InvalidUIdException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General executor class for API methods. Executes the given task and catches possible exceptions.
 * Licence level requirement is determined when constructing the class.
 */
public class ChemicalServiceExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(ChemicalServiceExecutor.class);
    /**
     * These fixed messages become the message field of the error body, while the exception's own
     * text is passed in separately as the third argument.
     */
    private static final String CANNOT_DESERIALIZE_JSON_MESSAGE = "Can not deserialize response object as JSON.";
    private static final String CONVERSION_FAILED_MESSAGE = "Can not convert molecule.";
    private static final String INVALID_ARGUMENT_MESSAGE = "Invalid argument was provided.";
    private static final String MOL_FORMAT_MESSAGE = "Molecule format is invalid.";
    private static final String INVALID_UID_SPECIFIED_MESSAGE = "Invalid UId(s) specified.";
    private static final String CHECKER_DESCRIPTOR_MESSAGE = "checkersWithFixers.properties could not be read.";
    private static final String MARKUSH_ENUMERATION_MESSAGE = "Unable to perform Markush enumeration with specified expression.";
    private static final String STRUCTURE_CHECKER_FIXER_MESSAGE = "Invalid arguments provided in DTO.";
    private static final String ILLEGAL_STATE_MESSAGE = "Illegal method state.";
    private static final String UNKNOWN_ERROR_MESSAGE = "Unknown error occurred.";
    private static final String OBJECT_NOT_FOUND_ERROR_MESSAGE = "Object cannot be referenced.";
    /**
     * License name checked on every execute call and echoed in the license error text.
     */
    private final String license;
    /**
     * Owned per executor and used only to serialise error bodies, never the operation's own
     * result.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public ChemicalServiceExecutor(String license) {
        this.license = license;
    }

    /**
     * Package-private, so only classes in this package can run operations through it. Errors that
     * are not Exceptions, such as OutOfMemoryError, escape every catch clause and propagate to the
     * caller.
     */
    ChemicalServiceResponse execute(ChemicalOperation operation) {
        // Catch clauses are matched top to bottom and the first matching type wins, so only
        // exceptions not caught above reach the final Exception clause.
        try {
            // Checked before the operation runs, so an unlicensed call never executes any
            // chemistry work.
            LicenseHandler.getInstance().checkLicense(license);
            // The operation's string is passed through unchanged as the body.
            return new ChemicalServiceResponse(OK, operation.execute());
        } catch (LicenseException e) {
            // Returns before any error JSON is built; this body is plain text.
            return createLicenseErrorResponse(license, e);
        } catch (JsonProcessingException e) {
            // Covers Jackson failures thrown inside the operation, such as writeValueAsString on a
            // service result.
            LOG.error(CANNOT_DESERIALIZE_JSON_MESSAGE, e);
            return new ChemicalServiceResponse(INTERNAL_ERROR, convertToJsonString(
                    new ChemicalServiceErrorResponse(INTERNAL_ERROR, CANNOT_DESERIALIZE_JSON_MESSAGE, e.getMessage())));
        } catch (ConversionException e) {
            LOG.error(CONVERSION_FAILED_MESSAGE, e);
            return new ChemicalServiceResponse(INTERNAL_ERROR, convertToJsonString(
                    new ChemicalServiceErrorResponse(INTERNAL_ERROR, CONVERSION_FAILED_MESSAGE, e.getMessage())));
        } catch (StructureCheckerDescriptorException e) {
            LOG.error(CHECKER_DESCRIPTOR_MESSAGE, e);
            return new ChemicalServiceResponse(INTERNAL_ERROR, convertToJsonString(
                    new ChemicalServiceErrorResponse(INTERNAL_ERROR, CHECKER_DESCRIPTOR_MESSAGE, e.getMessage())));
        } catch (IllegalArgumentException e) {
            // Caller-input errors from here down are reported as BAD_REQUEST and logged only at
            // debug, keeping bad input out of error logs.
            LOG.debug(INVALID_ARGUMENT_MESSAGE, e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                    new ChemicalServiceErrorResponse(BAD_REQUEST, INVALID_ARGUMENT_MESSAGE, e.getMessage())));
        } catch(MolFormatException e) {
            LOG.debug(MOL_FORMAT_MESSAGE, e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                    new ChemicalServiceErrorResponse(BAD_REQUEST, MOL_FORMAT_MESSAGE, e.getMessage())));
        } catch(MarkushServiceException e) {
            LOG.debug(MARKUSH_ENUMERATION_MESSAGE, e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                new ChemicalServiceErrorResponse(BAD_REQUEST, MARKUSH_ENUMERATION_MESSAGE, e.getMessage())));
        } catch (InvalidUIdException e) {
            LOG.debug(INVALID_UID_SPECIFIED_MESSAGE, e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                    new ChemicalServiceErrorResponse(BAD_REQUEST, INVALID_UID_SPECIFIED_MESSAGE, e.getMessage())));
        } catch (CheckerClassNotFoundException | FixerClassNotFoundException e) {
            // Both not-found cases share one response; the log line appends the exception message
            // to the fixed text.
            LOG.debug(OBJECT_NOT_FOUND_ERROR_MESSAGE + e.getMessage(), e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                    new ChemicalServiceErrorResponse(BAD_REQUEST, OBJECT_NOT_FOUND_ERROR_MESSAGE, e.getMessage())));
        } catch (StructureFixerException e) {
            LOG.debug(STRUCTURE_CHECKER_FIXER_MESSAGE, e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                    new ChemicalServiceErrorResponse(BAD_REQUEST, STRUCTURE_CHECKER_FIXER_MESSAGE, e.getMessage())));
        } catch (IllegalStateException e) {
            LOG.debug(ILLEGAL_STATE_MESSAGE, e);
            return new ChemicalServiceResponse(BAD_REQUEST, convertToJsonString(
                    new ChemicalServiceErrorResponse(BAD_REQUEST, ILLEGAL_STATE_MESSAGE, e.getMessage())));
        }catch (Exception e) {
            // Catch-all for anything else, including NullPointerException, reported as
            // INTERNAL_ERROR.
            LOG.error(UNKNOWN_ERROR_MESSAGE, e);
            return new ChemicalServiceResponse(INTERNAL_ERROR, convertToJsonString(
                    new ChemicalServiceErrorResponse(INTERNAL_ERROR, UNKNOWN_ERROR_MESSAGE, e.getMessage())));
        }
    }

    /**
     * Serialises an error body; if Jackson itself fails, falls back to the object's toString so a
     * body is still returned.
     */
    private String convertToJsonString(ChemicalServiceErrorResponse chemicalServiceErrorResponse) {
        try {
            return objectMapper.writeValueAsString(chemicalServiceErrorResponse);
        } catch (JsonProcessingException e) {
            return chemicalServiceErrorResponse.toString();
        }
    }

    /**
     * Builds a plain-text LICENSE_ERROR body; for license "Marvin Elite" the text reads "You don't
     * have Marvin Elite license".
     */
    private ChemicalServiceResponse createLicenseErrorResponse(String licenseName, LicenseException licenseException) {
        // SLF4J fills the one placeholder with the license name and treats the trailing exception
        // as the throwable to log with its stack trace.
        LOG.info("No sufficient license was found: {}", licenseName, licenseException);
        return new ChemicalServiceResponse(ChemicalServiceResponseStatus.LICENSE_ERROR,
                "You don't have " + licenseName + " license");
    }
}
