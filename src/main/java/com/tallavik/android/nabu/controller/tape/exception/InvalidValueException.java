/*
 * Checked exception whose message is always the fixed text returned by getMessage.
 */
package com.tallavik.android.nabu.controller.tape.exception;

public class InvalidValueException extends Exception {
    @Override
    public String getMessage() {
        return "Invalid Value Entered";
    }
}
