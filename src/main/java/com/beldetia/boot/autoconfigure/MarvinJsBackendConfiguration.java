/*
 * Wires the backend's Spring beans. One import chain, built from every MoleculeImporter bean,
 * feeds MolConvertService. That service in turn backs reaction conversion and both elemental
 * analysis services, and the calculate and convert controllers receive all of these through their
 * constructors. The basic importer and the chain are skipped when the application already supplies
 * beans of those types, so a host can replace molecule import without touching the rest. The
 * license controller reads from a single LicenseCache bean, the component scan adds the controller
 * advice package, and AspectJ auto-proxying lets aspects wrap beans created here.
 */
package com.beldetia.boot.autoconfigure;

import com.beldetia.license.util.LicenseCache;
import com.beldetia.license.util.LicenseLoaderCache;
import com.beldetia.webservices.controller.CalculateController;
import com.beldetia.webservices.controller.ConvertController;
import com.beldetia.webservices.controller.LicenseController;
import com.beldetia.webservices.core.implementation.CipStereoCalculatorService;
import com.beldetia.webservices.core.implementation.CleanerService;
import com.beldetia.webservices.core.implementation.ElementalAnalysisFactoryWrapper;
import com.beldetia.webservices.core.implementation.ElementalAnalysisService;
import com.beldetia.webservices.core.implementation.HydrogenizerService;
import com.beldetia.webservices.core.implementation.MolConvertService;
import com.beldetia.webservices.core.implementation.MolFormatService;
import com.beldetia.webservices.core.implementation.MoleculeFragmenterService;
import com.beldetia.webservices.core.implementation.PartialElementalAnalysisService;
import com.beldetia.webservices.core.implementation.ReactionConverterService;
import com.beldetia.webservices.utils.BasicMolImporter;
import com.beldetia.webservices.utils.MoleculeImporter;
import com.beldetia.webservices.utils.MoleculeImporterServiceChain;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.annotation.Order;

@Configuration
@ComponentScan("com.beldetia.webservices.controller.advice")
@EnableAspectJAutoProxy
public class MarvinJsBackendConfiguration {

    @Bean
    public LicenseController licenseController(LicenseCache licenseCache) {
        return new LicenseController(licenseCache);
    }

    @Bean
    @Order(100)
    @ConditionalOnMissingBean
    public MoleculeImporter basic() {
        return new BasicMolImporter();
    }

    /**
     * Spring injects every MoleculeImporter bean as a list sorted by their order, so the chain
     * receives them in that sequence. The whole chain bean is skipped if the application defines
     * its own.
     */
    @Bean
    @ConditionalOnMissingBean
    public MoleculeImporterServiceChain moleculeImportChain(List<MoleculeImporter> importers) {
        return new MoleculeImporterServiceChain(importers);
    }

    /**
     * The conversion service reads molecules through the shared chain, and the reaction converter
     * and both elemental analysis beans below build on this same instance.
     */
    @Bean
    public MolConvertService molConvertService(MoleculeImporterServiceChain chain) {
        return new MolConvertService(chain);
    }

    @Bean
    public ReactionConverterService reactionConverterService(MolConvertService service) {
        return new ReactionConverterService(service);
    }

    @Bean
    public MolFormatService molformatService() {
        return new MolFormatService();
    }

    /**
     * Spring resolves each parameter to the singleton defined in this class, so the controller
     * shares the import chain and conversion service with the services that use them.
     */
    @Bean
    public CalculateController calculateServices(MolConvertService molConvertService,
                                                 ReactionConverterService reactionConverterService,
                                                 ElementalAnalysisService elementalAnalysisService,
                                                 PartialElementalAnalysisService partialElementalAnalysisService,
                                                 MoleculeImporterServiceChain importChain,
                                                 CipStereoCalculatorService cipStereoCalculatorService) {
        return new CalculateController(
            molConvertService, reactionConverterService, elementalAnalysisService, partialElementalAnalysisService,
            importChain, cipStereoCalculatorService
        );
    }

    /**
     * ConvertController's constructor takes the services in a different order than this method's
     * parameters, so they are passed in the constructor's order, not the order listed here.
     */
    @Bean
    public ConvertController convertServices(ReactionConverterService reactionConverterService, MolFormatService molFormatService,
                                             MoleculeImporterServiceChain molImportChain, HydrogenizerService hydrogenizerService,
                                             CleanerService cleanerService) {
        return new ConvertController(
                reactionConverterService, hydrogenizerService, cleanerService, molFormatService, molImportChain
        );
    }

    /**
     * This LicenseLoaderCache is the instance injected into licenseController above.
     */
    @Bean
    public LicenseCache licenseCache() {
        return new LicenseLoaderCache();
    }

    @Bean
    public ElementalAnalysisFactoryWrapper elementalAnalysisFactoryWrapper() {
        return new ElementalAnalysisFactoryWrapper();
    }

    @Bean
    public MoleculeFragmenterService moleculeFragmenterService() {
        return new MoleculeFragmenterService();
    }

    /**
     * Both elemental analysis services share the one conversion service and the one factory
     * wrapper bean; only the full analysis also receives the fragmenter.
     */
    @Bean
    public ElementalAnalysisService elementalAnalysisService(MolConvertService molConvertService,
                                                             ElementalAnalysisFactoryWrapper elementalAnalysisFactoryWrapper,
                                                             MoleculeFragmenterService fragmentService) {
        return new ElementalAnalysisService(molConvertService, elementalAnalysisFactoryWrapper, fragmentService);
    }

    @Bean
    public HydrogenizerService hydrogenizerService() {
        return new HydrogenizerService();
    }

    @Bean
    public CleanerService cleanerService() {
        return new CleanerService();
    }

    @Bean
    public CipStereoCalculatorService cipStereoCalculatorService() {
        return new CipStereoCalculatorService();
    }

    @Bean
    public PartialElementalAnalysisService partialElementalAnalysisService(MolConvertService molConvertService,
                                                                           ElementalAnalysisFactoryWrapper elementalAnalysisFactoryWrapper) {
        return new PartialElementalAnalysisService(molConvertService, elementalAnalysisFactoryWrapper);
    }
}
