/*
 * Fluent builder for ResultTracker: setCode and setSource return the builder for chaining, and
 * build uses code 197 and a null source unless they were set.
 */
package com.free.wifi.password.hotspots.tracking;

/**
 * 用于构造 ResultTracker
 */
public final class ResultTrackerBuilder {

    private int code;
    private String source;

    public ResultTrackerBuilder() {
        this.code = 197;
        this.source = null;
    }

    public final ResultTracker build() {
        return new ResultTracker(code, source, (byte) 0);
    }

    public final ResultTrackerBuilder setCode(int code) {
        this.code = code;
        return this;
    }

    public final ResultTrackerBuilder setSource(String source) {
        this.source = source;
        return this;
    }
}
