package com.beldetia.webservices.response;

/**
 * One structure of a task, as the task manager hands it out.
 */
public class TaskStructureResponse {

    private Long id;
    private String structure;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }
}
