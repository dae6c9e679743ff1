/*
 * Command with no value whose execute does nothing but finish.
 */
package com.galrodor.push.model;

import android.content.Context;

final class EmptyCommand extends Command {
    EmptyCommand(String action) {
        super(action, null);
    }

    @Override
    public final void execute(final Context context) {
        finish();
    }
}
