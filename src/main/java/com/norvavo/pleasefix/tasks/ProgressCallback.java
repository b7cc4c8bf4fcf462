/*
 * Callback with no arguments or result, invoked through execute.
 */
package com.norvavo.pleasefix.tasks;

public interface ProgressCallback {
    void execute();
}
