package com.beldetia.webservices.autoconfigure;

import com.beldetia.webservices.configuration.RequestFilterConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Imports the external config loader and the request filter configuration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Import({ExternalConfigLoader.class, RequestFilterConfig.class})
public @interface EnableExternalConfig {
}
