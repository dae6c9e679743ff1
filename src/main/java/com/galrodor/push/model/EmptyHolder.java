package com.galrodor.push.model;

/**
 * Empty placeholder class.
 */
public final class EmptyHolder {
}
