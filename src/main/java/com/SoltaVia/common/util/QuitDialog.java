/*
 * Shows a yes/no dialog that asks before closing the given activity.
 */
package com.SoltaVia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.SoltaVia.FlashLightSuper.R;

public class QuitDialog {
  public static void showQuitApp(final Activity activity) {
    // Yes finishes the activity; No only closes the dialog.
    new AlertDialog.Builder(activity)
        .setMessage(R.string.quit_message)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // finish ends only this activity; the click itself dismisses the dialog.
            activity.finish();
          }
        })
        .setNegativeButton(R.string.no, null)
        .show();
  }
}
