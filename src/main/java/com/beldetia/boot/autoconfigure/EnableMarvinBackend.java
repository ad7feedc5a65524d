/*
 * Annotating a Spring configuration class with this type imports the backend configuration class
 * named in @Import, and runtime retention keeps the annotation visible to Spring at startup.
 */
package com.beldetia.boot.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Import(MarvinBackendConfiguration.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EnableMarvinBackend {
}
