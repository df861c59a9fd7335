/*
 * Holds a list of SnsApplication entries in the public field appList, which has no JSON
 * annotation, so Jackson maps it by its field name.
 */
package com.tallavik.android.nabu.api.models;

import java.util.List;

public class SnsAppList {
    public List<SnsApplication> appList;
}
