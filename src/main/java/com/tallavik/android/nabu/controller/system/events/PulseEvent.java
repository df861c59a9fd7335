/*
 * Carries a pulse reading as a String in a public field set by the constructor.
 */
package com.tallavik.android.nabu.controller.system.events;

public class PulseEvent {
    public String pulse;

    public PulseEvent(String pulseValue)
    {
        pulse=pulseValue;
    }
}
