package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an experimental implementation; service loaders may skip providers carrying it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Experimental {
}
