package com.beldetia.marvin.service.clean;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Results of a batch clean, in the order of the request entries.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CleanBatchResponse {

    @Schema(description = "one result per entry, in request order")
    private List<CleanBatchResult> results;
}
