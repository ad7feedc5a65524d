/*
 * Registers a CommonsRequestLoggingFilter bean only when cxn.http.logger.enabled evaluates to
 * true, which defaults to false. Its settings are bound from properties under the cxn.http.logger
 * prefix.
 */
package com.beldetia.webservices.configuration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.CommonsRequestLoggingFilter;

@Configuration
public class RequestFilterConfig {

    @Bean
    @ConfigurationProperties(prefix = "cxn.http.logger")
    @ConditionalOnExpression("${cxn.http.logger.enabled:false}")
    public CommonsRequestLoggingFilter commonsRequestLoggingFilter() {
        return new CommonsRequestLoggingFilter();
    }

}
