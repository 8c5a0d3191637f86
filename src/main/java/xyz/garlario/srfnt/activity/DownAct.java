/*
 * Shows a fixed stop screen whose two texts come only from the starting intent; it has no button
 * or logic of its own.
 */
package xyz.garlario.srfnt.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import xyz.garlario.srfnt.R;

/**
 * Stop screen: shows the "title" and "message" extras it was started with (maintenance, VPN).
 */
public class DownAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_down);

        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        // A missing extra gives null, which TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));
        message.setText(getIntent().getStringExtra("message"));
    }
}
