/*
 * Shows the prompt that follows a finished flexible Play download. The activity sets an empty
 * layout that finishes the activity when tapped, then shows a dialog fragment. The dialog's OK
 * button asks Play to complete the update, and its cancel button dismisses the dialog.
 */
package com.welvelix.common.appupdate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import dialog.ThinkDialogFragment;

public class UpdateByGpFlexibleDialogActivity extends AppCompatActivity {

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

        // Shown after setContentView, so the dialog sits over the tappable empty layout.
        UpdateByGpFlexibleDialogFragment.newInstance().showInActivity(this, "UpdateByGpFlexibleDialogFragment");
    }

    public static class UpdateByGpFlexibleDialogFragment extends ThinkDialogFragment<UpdateByGpFlexibleDialogActivity> {

        public static UpdateByGpFlexibleDialogFragment newInstance(){
            return new UpdateByGpFlexibleDialogFragment();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View dialogView = inflater.inflate(R.layout.dialog_update_by_gp_flexible, container, false);
            AppCompatButton okBtn = dialogView.findViewById(R.id.btn_ok);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //完成安装新版本
                    AppUpdateManagerFactory.create(getContext()).completeUpdate();
                }
            });
            AppCompatButton cancelBtn = dialogView.findViewById(R.id.btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the downloaded update uninstalled, since nothing on this path calls
                    // completeUpdate.
                    dismissInActivity(getActivity());
                }
            });
            return dialogView;
        }
    }
}
