/*
 * Servlet filter that gates requests on the signature header. OPTIONS requests pass straight
 * through; requests with no signature, or one TokenValidator rejects, are answered with 402 and
 * never reach the rest of the chain. Only validated requests continue, and each outcome is logged
 * with the request URI.
 */
package com.beldetia.jws.filter;

import com.beldetia.service.token.TokenValidator;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class SignatureValidatorFilter implements Filter {

  public static final String SIGNATURE_HEADER = "X-Cxn-Api-Signature";

  private static final Logger LOG = LoggerFactory.getLogger(SignatureValidatorFilter.class);

  private final TokenValidator tokenValidator;

  public SignatureValidatorFilter(TokenValidator tokenValidator) {
    this.tokenValidator = tokenValidator;
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
      FilterChain filterChain) throws ServletException, IOException {

    // The casts assume an HTTP servlet container; any other request type throws ClassCastException
    // here.
    HttpServletRequest request = (HttpServletRequest) servletRequest;
    HttpServletResponse response = (HttpServletResponse) servletResponse;

    String signature = request.getHeader(SIGNATURE_HEADER);

    String requestURI = request.getRequestURI();
    // OPTIONS is checked first so CORS preflight requests, which carry no custom headers, are not
    // refused for lacking a signature.
    if (request.getMethod().equalsIgnoreCase(HttpMethod.OPTIONS.name())) {
      filterChain.doFilter(servletRequest, servletResponse);
      return;
    } else if (signature == null || signature.isEmpty()) {
      LOG.warn("Signature is missing for request {}", requestURI);
      // sendError commits the response and the chain is not called, so the controller never sees
      // this request.
      response.sendError(HttpStatus.PAYMENT_REQUIRED.value(), "General access is not supported");
    } else if (!tokenValidator.validateSignature(signature)) {
      LOG.warn("Signature is invalid or unsupported for request {}", requestURI);
      response.sendError(HttpStatus.PAYMENT_REQUIRED.value(), "Not supported client");
    } else {
      LOG.info("Valid signature detected, accepting request {}", requestURI);
      filterChain.doFilter(servletRequest, servletResponse);
    }
  }
}
