package com.galrodor.push.model;

/**
 * Callback with a single action method.
 */
public interface ActionCallback {
    void onAction();
}
