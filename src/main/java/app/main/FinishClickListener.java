/*
 * Dialog button listener that finishes the owning RemoveAdsActivity on any click, whichever button
 * was pressed.
 */
package app.main;

import android.content.DialogInterface;

/**
 * FinishClickListener to implement click event listener.
 */
public class FinishClickListener implements DialogInterface.OnClickListener {
    public final RemoveAdsActivity activity;

    public FinishClickListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
