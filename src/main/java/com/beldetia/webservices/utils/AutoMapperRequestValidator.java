/*
 * Spring validator that rejects an AutoMapperRequest whose structure cannot be turned into a
 * molecule.
 */
package com.beldetia.webservices.utils;

import com.beldetia.webservices.request.AutoMapperRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class AutoMapperRequestValidator implements Validator {

    private static final Logger LOG = LoggerFactory.getLogger(AutoMapperRequestValidator.class);

    @Override
    public boolean supports(Class<?> clazz) {
        // Exact class match, so subclasses of AutoMapperRequest are not supported.
        return clazz == AutoMapperRequest.class;
    }

    @Override
    public void validate(Object target, Errors errors) {
        AutoMapperRequest request = (AutoMapperRequest) target;
        try {
            // Called only for its import side effect, and any exception marks the structure as
            // unusable; the built text is passed as the error code of the structure field.
            request.getMolecule();
        } catch(Exception e) {
            LOG.debug("can not be imported, structure: {}, format: {}", request.getStructure(), request.getFormat(), e);
            errors.rejectValue("structure", "Molecule '" + request.getStructure() + "'"
                    + "can not be imported as '" + request.getFormat() + "': " + e.getMessage());
        }
    }
}
