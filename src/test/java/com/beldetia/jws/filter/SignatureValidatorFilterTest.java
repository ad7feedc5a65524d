package com.beldetia.jws.filter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.beldetia.jws.controller.TimeController;
import com.beldetia.license.util.LicenseMessageSignUtil;
import com.beldetia.service.token.Product;
import com.beldetia.service.token.TokenValidator;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class SignatureValidatorFilterTest {

    final MockMvc mvc = MockMvcBuilders.standaloneSetup(new TimeController())
            .addFilters(new SignatureValidatorFilter(new TokenValidator(Product.MARVIN))).build();

    @Test
    void acceptsOnlySignedRequests() throws Exception {
        String now = TokenValidator.generateTimestamp().toString();
        mvc.perform(get("/rest-v1/time").header(SignatureValidatorFilter.SIGNATURE_HEADER,
                        LicenseMessageSignUtil.calculateHashFor("MARVIN", now)))
            .andExpect(status().isOk())
            .andExpect(content().string(now));
        mvc.perform(get("/rest-v1/time"))
            .andExpect(status().isPaymentRequired());
        mvc.perform(get("/rest-v1/time").header(SignatureValidatorFilter.SIGNATURE_HEADER, "forged"))
            .andExpect(status().isPaymentRequired());
        mvc.perform(options("/rest-v1/time"))
            .andExpect(status().isOk());
    }
}
