/*
 * Hosts a guide dialog with a fixed title, an image and a message telling the user to tap a bottom
 * button, and finishes the host activity when the dialog is dismissed. It reads no intent extras
 * or provider data, so every launch shows the same content.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import dialog.ThinkDialogFragment;

public class DataDocumentGuideDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        DocumentGuideDialogFragment dialogFragment = DocumentGuideDialogFragment.newInstance();
        dialogFragment.showInActivity(this, "DocumentGuideDialogFragment");
    }

    public static class DocumentGuideDialogFragment extends ThinkDialogFragment {

        /**
         * No arguments, and unlike the other guides here setCancelable is not called.
         */
        public static DocumentGuideDialogFragment newInstance() {
            DocumentGuideDialogFragment dialogFragment = new DocumentGuideDialogFragment();
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // All content comes from resources, so nothing has to be saved for the dialog to be
            // rebuilt.
            return new AlertBuilder(getActivity())
                    .setTitleRes(R.string.dialog_title_how_to_do)
                    .setImageTitleRes(R.drawable.img_document_access_guide)
                    .setMessageRes(R.string.dialog_msg_click_bottom_button)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // Finishing here ties the activity's lifetime to the dialog. The null check skips the
            // finish when the fragment is already detached.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
