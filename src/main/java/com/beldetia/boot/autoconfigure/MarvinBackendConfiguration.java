/*
 * Wires the Marvin backend into a Spring Boot application by registering its service beans,
 * scanning the controller package and installing a servlet filter that checks request signatures
 * on a fixed set of REST paths. The filter is built around the container's Marvin token validator
 * bean and can be switched off through configuration.
 */
package com.beldetia.boot.autoconfigure;

import com.beldetia.jws.filter.SignatureValidatorFilter;
import com.beldetia.marvin.service.ChemicalService;
import com.beldetia.marvin.service.DefaultChemicalService;
import com.beldetia.marvin.service.DefaultImageConverterService;
import com.beldetia.marvin.service.VersionInfoService;
import com.beldetia.marvin.service.imageconverter.ImageConverterService;
import com.beldetia.marvin.service.license.LicenseService;
import com.beldetia.service.token.Product;
import com.beldetia.service.token.TokenValidator;

import java.util.Set;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
@ComponentScan("com.beldetia.jws.controller")
public class MarvinBackendConfiguration {

    /**
     * Servlet URL patterns without a wildcard match only the exact path, so each sub-path, such as
     * the batch variants, must be listed on its own. Any endpoint not in this set passes through
     * without a signature check.
     */
    private static final Set<String> PROTECTED_URLS = Set.of(
            "/rest-v1/jws/structure/hydrogenize",
            "/rest-v1/jws/structure/clean",
            "/rest-v1/jws/structure/clean/batch",
            "/rest-v1/jws/structure/clean-to-core",
            "/rest-v1/jws/structure/fix2d",
            "/rest-v1/jws/structure/fix2d/batch",
            "/rest-v1/jws/structure/aromatize",
            "/rest-v1/jws/structure/checkers-fixers",
            "/rest-v1/jws/structure/check-fix",
            "/rest-v1/jws/stereo/cip",
            "/rest-v1/jws/calculator/calculate",
            "/rest-v1/jws/search",
            "/rest-v1/jws/molconvert",
            "/rest-v1/jws/markush/enumerate",
            "/rest-v1/jws/iupac/numbering",
            "/rest-v1/jws/iupac/naming",
            "/rest-v1/jws/nmr",
            "/rest-v1/jws/image/convert/tiff"
    );

    @Bean
    public LicenseService licenseService() {
        return new LicenseService();
    }

    @Bean
    public ChemicalService chemicalService() {
        return new DefaultChemicalService();
    }

    @Bean
    public ImageConverterService imageConverterService() {
        return new DefaultImageConverterService();
    }

    @Bean
    public VersionInfoService versionInfoService() {
        return new VersionInfoService();
    }

    /**
     * Scoped to the Marvin product, and the signature filter below uses this same instance.
     */
    @Bean
    public TokenValidator marvinTokenValidator() {
        return new TokenValidator(Product.MARVIN);
    }

    /**
     * Registered when ignore-marvin-signature is false or absent. Setting it to true, or to any
     * value other than false, leaves these endpoints without signature checks.
     */
    @Bean("marvinSignatureFilter")
    @ConditionalOnProperty(prefix = "com.beldetia.marvin-backend", name = "ignore-marvin-signature", havingValue = "false", matchIfMissing = true)
    public FilterRegistrationBean<SignatureValidatorFilter> marvinSignatureFilter(){
        FilterRegistrationBean<SignatureValidatorFilter> registrationBean = new FilterRegistrationBean<>();
        // Because the class is a full @Configuration, this call returns the container's singleton
        // validator rather than building a new one.
        registrationBean.setFilter(new SignatureValidatorFilter(marvinTokenValidator()));
        registrationBean.setUrlPatterns(PROTECTED_URLS);
        registrationBean.setEnabled(true);
        return registrationBean;
    }

}
