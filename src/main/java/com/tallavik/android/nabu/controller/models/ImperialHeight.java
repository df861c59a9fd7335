/*
 * Height as whole feet plus inches, held in public mutable fields.
 */
package com.tallavik.android.nabu.controller.models;

public class ImperialHeight {
    public int ft;
    public int in;

    public ImperialHeight() {

    }
}
