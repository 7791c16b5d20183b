/*
 * Stand-in for Millennial Media (com.millennialmedia): the SDK's checked error.
 */
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
