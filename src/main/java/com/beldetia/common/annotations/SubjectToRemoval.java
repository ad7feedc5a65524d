package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API that is to be removed at the given date.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SubjectToRemoval {

    /**
     * @return the date of removal
     */
    RemovalDate date();
}
