package com.welvelix.common.appupdate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.appupdate.UpdateController.VersionInfo;

/**
 * Wrapper activity that shows the update dialog on top of whatever is in front. The VersionInfo is
 * read from the intent extra stored under versionInfoKey.
 */
public class UpdateDialogActivity extends ThinkActivity {

    public static String versionInfoKey = "version_info";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(layout);

        Intent intent = getIntent();
        // If the extra is missing, versionInfo is null and the fragment renders an empty view
        // instead of the dialog content.
        VersionInfo versionInfo =  intent.getParcelableExtra(versionInfoKey);
        UpdateDialogActivityFragment.newInstance(versionInfo).show(getHostFragmentManager(), "UpdateDialogFragmentInDialogActivity");
    }

    /**
     * Play's update flow (request code 1000 or 1001) has answered, so the wrapper is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    public static class UpdateDialogActivityFragment extends UpdateDialogFragment {


        public static UpdateDialogActivityFragment newInstance(VersionInfo versionInfo) {
            UpdateDialogActivityFragment fragment = new UpdateDialogActivityFragment();
            Bundle args = createArguments(versionInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The host is finished before the normal dismiss handling, so closing the dialog also
            // closes this wrapper, unless Play's in-app update still has to start from it.
            if (!inAppUpdateRequested) {
                finishHostActivity();
            }
            super.onDismiss(dialog);
        }
    }

}
