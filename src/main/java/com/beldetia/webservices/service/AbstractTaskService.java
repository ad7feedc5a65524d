/*
 * Pulls work from the task manager service over HTTP and hands it to subclasses. startTask runs a
 * loop on the executor that fetches one task at a time and passes it to handleTask until the
 * manager answers with nothing or with a map lacking taskId. Subclasses fetch batches of
 * structures with askForStructures and post answers with sendResult. handleError drains the
 * remaining batches and answers each structure with the same error. Every remote call goes through
 * the RetryTemplate, and every URL is built from the task manager's host name and serviceId.
 */
package com.beldetia.webservices.service;

import com.beldetia.webservices.exception.BadRequestException;
import com.beldetia.webservices.response.TaskResultResponse;
import com.beldetia.webservices.response.TaskStructureResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import groovy.lang.Tuple2;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Template class for microservices using jws-taskmanager for task distribution.
 */
public abstract class AbstractTaskService implements ServiceId {
    /**
     * Null fields are left out of any JSON this mapper writes, and subclasses share the same
     * protected mapper.
     */
    protected final ObjectMapper objectMapper = new ObjectMapper();
    private final CloseableExecutorService executorService;
    protected String serviceId;
    protected RetryTemplate retryTemplate;
    protected RestTemplate restTemplate;

    /**
     * Batch size sent as the last path segment when asking for structures; it is read each time
     * the URL is built, so a change applies to the next request.
     */
    protected int numberOfStructures = 5000;

    public AbstractTaskService(String serviceId, RetryTemplate retryTemplate, RestTemplate restTemplate, CloseableExecutorService executorService) {
        this.serviceId = serviceId;
        this.retryTemplate = retryTemplate;
        this.restTemplate = restTemplate;
        this.executorService = executorService;
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public void startTask() {
        // The loop runs on the executor's thread, so startTask returns before any task is handled;
        // an exception from askForTask or handleTask ends the loop.
        executorService.submit(() -> {
            Map<String, Object> task;
            // The assignment fetches a fresh task on every check. A blank reply yields an empty
            // map and stops the loop, and so does a map without taskId even if it has other keys.
            while (!(task = askForTask()).isEmpty() && null != task.get("taskId")) {
                handleTask(task);
            }
            getLogger().debug("Finished tasks for service: " + serviceId);
        });
    }

    private Map<String, Object> askForTask() {
        // execute re-runs the lambda under the template's retry policy; getRetryCount is zero on
        // the first try, hence the +1 for a 1-based attempt number.
        String strTask = retryTemplate.execute(retryContext -> {
            getLogger().debug("Attempting to reach " + JWSTASKMANAGER + " service to ask for task, attempt #" + (retryContext.getRetryCount() + 1));
            return restTemplate.getForObject("http://" + JWSTASKMANAGER + "/task/in-progress/" + serviceId, String.class);
        });
        getLogger().debug("Task: {}", strTask);
        // A blank reply, including null, means no work; anything else must be a JSON object or
        // BadRequestException is thrown.
        if (!StringUtils.isBlank(strTask)) {
            try {
                return objectMapper.readValue(strTask, new TypeReference<Map<String, Object>>() {
                });
            } catch (IOException e) {
                throw new BadRequestException("Task is not json: " + strTask);
            }
        }
        return Collections.emptyMap();
    }

    protected List<TaskStructureResponse> askForStructures() {
        String strStructures = retryTemplate.execute(retryContext -> {
            getLogger().debug("Attempting to reach " + JWSTASKMANAGER + " service to ask for structures, attempt #" + (retryContext.getRetryCount() + 1));
            // Asks for up to numberOfStructures structures, e.g. .../structures/5000 with the
            // default.
            return restTemplate.getForObject("http://" + JWSTASKMANAGER + "/task/in-progress/" + serviceId + "/structures/" + numberOfStructures, String.class);
        });
        getLogger().debug("Batch of structures: {}", strStructures);
        // An empty list tells callers such as handleError that no batches remain.
        if (!StringUtils.isBlank(strStructures)) {
            try {
                return objectMapper.readValue(strStructures, new TypeReference<List<TaskStructureResponse>>() {
                });
            } catch (IOException e) {
                throw new BadRequestException("Structures are not in proper json format: " + strStructures);
            }
        }
        return Collections.emptyList();
    }

    protected void sendResult(List<TaskResultResponse> results) {
        retryTemplate.execute(retryContext -> {
            getLogger().debug("Attempting to reach " + JWSTASKMANAGER + " service to send results, attempt #" + (retryContext.getRetryCount() + 1));
            // RestTemplate writes the list as the request body; the reply text is discarded.
            return restTemplate.postForObject("http://" + JWSTASKMANAGER + "/task/in-progress/" + serviceId + "/results/", results, String.class);
        });
        getLogger().debug("Results were sent out to task manager: {}", results);
    }

    /**
     * Fails all pending structures with one message: it keeps fetching batches, answers each
     * structure with the exception's message, and stops only when askForStructures returns an
     * empty list.
     */
    protected void handleError(IllegalArgumentException e) {
        List<TaskStructureResponse> responseList;
        while (!(responseList = askForStructures()).isEmpty()) {
            // Each response becomes an (id, structure) pair; createTaskResultResponse reads only
            // the id.
            List<Tuple2<Long, String>> structures = responseList
                    .stream().map(response -> new Tuple2<>(response.getId(), response.getStructure()))
                    .collect(Collectors.toList());
            List<TaskResultResponse> result = structures.stream().map(structure -> createTaskResultResponse(structure, e))
                    .collect(Collectors.toList());
            sendResult(result);
        }
    }

    /**
     * The id comes from the pair's first value and the text from the exception message; the
     * structure text is not copied into the result.
     */
    protected TaskResultResponse createTaskResultResponse(Tuple2<Long, String> structure, IllegalArgumentException e) {
        TaskResultResponse response = new TaskResultResponse();
        response.setId(structure.getV1());
        response.setResult(e.getMessage());
        response.setIsError(true);
        return response;
    }

    /**
     * Called once per task on the executor thread; the map always holds a non-null taskId.
     */
    protected abstract void handleTask(Map<String, Object> task);

    protected abstract Logger getLogger();
}
