package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API that may still change incompatibly.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Beta {
}
