/*
 * Loads every file ending in Config.xml from the directory named by cxn.jms.external.config.dir as
 * Spring XML bean definitions, only when OnConfigsAreAvailableCondition matches.
 */
package com.beldetia.webservices.autoconfigure;

import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@Conditional(OnConfigsAreAvailableCondition.class)
@ImportResource(locations = {"file:${cxn.jms.external.config.dir}/*Config.xml"})
public class ExternalConfigLoader {
}
