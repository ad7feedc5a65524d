package com.beldetia.boot;

import com.beldetia.boot.autoconfigure.EnableMarvinBackend;
import com.beldetia.boot.autoconfigure.MarvinJsBackendConfiguration;
import com.beldetia.webservices.autoconfigure.EnableExternalConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Import;

/**
 * Starts the web services: the chemical services (Marvin backend) and the MarvinJS backend with its
 * utility services.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EnableExternalConfig
@EnableMarvinBackend
@Import(MarvinJsBackendConfiguration.class)
public class BeldetiaWebApplication {

    public static void main(String[] args) {
        SpringApplication.run(BeldetiaWebApplication.class, args);
    }
}
