/*
 * Error body held in public fields; errorMessage renders errors as text, or an empty string when
 * errors is null.
 */
package com.fenteria.backend.domain;

public class ErrorResponse {

    public Object errors;

    public String path;

    public String status;

    public long timestamp;

    public String errorMessage() {
        return this.errors != null ? String.valueOf(errors) : "";
    }
}
