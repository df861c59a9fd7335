package com.tallavik.synapsesdk;

/**
 * The names are the COP values, so name() is sent as is. Undefined means no gender is set.
 */
public enum Gender
{
    Undefined,
    male,
    female,
    human
}
