/*
 * Carries a message and a success flag; success starts as true, and only the message can be set.
 */
package com.cyrimex.android.events;

public class SetupEvent {

    private String message;
    private boolean success = true;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
