/*
 * Reads the saved announcement text once, when the screen is created, and puts it in the message
 * view; the back control only finishes the activity.
 */
package announcements;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import xyz.garlario.srfnt.R;

/**
 * Shows the users' announcement that SettingsStore saved from the config ("ann_user" in the "nn"
 * preferences), the same text FragmentAct's announcement dialog shows.
 */
public class AnnouncementAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ann);

        TextView message = findViewById(R.id.message);
        // A missing key shows empty text, and the text is not read again while the screen stays
        // open.
        message.setText(getSharedPreferences("nn", MODE_PRIVATE).getString("ann_user", ""));

        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}
