package com.beldetia.webservices.response;

/**
 * The result for one task structure, sent back to the task manager; isError marks a result that
 * holds an error message.
 */
public class TaskResultResponse {

    private Long id;
    private String result;
    private boolean isError;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    @Override
    public String toString() {
        return "TaskResultResponse [id=" + id + ", isError=" + isError + ", result=" + result + "]";
    }
}
