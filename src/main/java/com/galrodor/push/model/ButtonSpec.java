package com.galrodor.push.model;

import org.json.JSONObject;

/**
 * Text of a dialog button and the command run when it is clicked.
 */
final class ButtonSpec {
    private String text;
    private Command command;

    ButtonSpec(JSONObject value) {
        text = value.optString("text");
        command = Command.create(value.optString("action"), value.optJSONObject("value"));
    }

    public final String getText() {
        return text;
    }

    public final Command getCommand() {
        return command;
    }
}
