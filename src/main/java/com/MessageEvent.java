package com;

/**
 * An EventBus message: a short code such as "15" (rescan the local videos).
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
