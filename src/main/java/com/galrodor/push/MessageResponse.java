package com.galrodor.push;

import com.galrodor.push.model.Message;

import java.util.List;

/**
 * Result of one message fetch: 200 for success, another HTTP status, -1 for a failed request, 0
 * for no network.
 */
public class MessageResponse {
    public int statusCode;
    public List<Message> messages;

    public MessageResponse(int statusCode, List<Message> messages) {
        this.statusCode = statusCode;
        this.messages = messages;
    }
}
