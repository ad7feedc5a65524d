/*
 * Answers GET rest-v1/time with the toString form of the value TokenValidator.generateTimestamp
 * returns, letting clients read the server's clock; it holds no injected state.
 */
package com.beldetia.jws.controller;

import com.beldetia.service.token.TokenValidator;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("rest-v1/time")
@RestController
@Tag(name = "Server time")
public class TimeController {

  @Operation(summary = "Returns current server time truncated to minutes")
  @GetMapping
  public String getServerTime() {
    return TokenValidator.generateTimestamp().toString();
  }
}
