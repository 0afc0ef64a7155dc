/*
 * Three-valued state that has UNKNOWN alongside ENABLED and DISABLED.
 */
package com.fenteria.backend.domain;

public enum Status {
    ENABLED,
    DISABLED,
    UNKNOWN,
}
