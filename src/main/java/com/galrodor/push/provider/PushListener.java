/*
 * Callback through which a provider hands received push messages on.
 */
package com.galrodor.push.provider;

import com.galrodor.push.MessageResponse;

/**
 * Receives push messages.
 */
public interface PushListener {
    void onMessage(MessageResponse msg);
}
