/*
 * Shows a three-button rating prompt and records in the "apprater" preferences when it must not
 * appear again.
 */
package com.SoltaVia.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.SoltaVia.FlashLightSuper.R;

public class RateDialog {
  public static void show(final Context mContext) {
    // Rate opens the store page, and both Rate and No, thanks stop further prompts; Later only
    // closes the dialog.
    DialogInterface.OnClickListener dontShowAgain = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // One listener serves both Rate and No, thanks, so which is checked; only the positive
        // button opens the store page for this app's package name.
        if (which == DialogInterface.BUTTON_POSITIVE) {
          mContext.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + mContext.getPackageName())));
        }
        // Written for both buttons and committed at once, so a later check of dont_show_again
        // skips the prompt.
        mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
            .putBoolean("dont_show_again", true).commit();
      }
    };
    new AlertDialog.Builder(mContext)
        .setTitle(R.string.rate_title)
        .setMessage(R.string.rate_message)
        .setPositiveButton(R.string.rate, dontShowAgain)
        .setNegativeButton(R.string.rate_no, dontShowAgain)
        .setNeutralButton(R.string.rate_later, null)
        .show();
  }
}
