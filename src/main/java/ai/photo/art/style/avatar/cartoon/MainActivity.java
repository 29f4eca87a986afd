package ai.photo.art.style.avatar.cartoon;

import android.os.Bundle;

import com.welvelix.common.activity.ThinkActivity;

/**
 * Launcher screen: a button per screen that the user opens from the app.
 */
public class MainActivity extends ThinkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Upgrade (issue 11)
        findViewById(R.id.btn_upgrade).setOnClickListener(v -> UpgradeActivity.start(this, "Main"));
        // End of upgrade.
    }
}
