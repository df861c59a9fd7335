/*
 * An alert dialog whose content is the d_gender layout, inflated with no parent, so the root's XML
 * layout params are not applied.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabuutility.R;

public class DialogGender extends AlertDialog {

  public DialogGender(Context context) {
    super(context);

    setView(getLayoutInflater().inflate(R.layout.d_gender, null));
  }

}
