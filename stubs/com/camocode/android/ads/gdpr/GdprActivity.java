package com.camocode.android.ads.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;

/**
 * Stand-in for the maker's consent screen (no registry serves it): two buttons, personalised ads
 * or not; the choice is stored for GdprHelper and the screen finishes with RESULT_OK.
 */
public class GdprActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText("May ads be personalised for you?");
        layout.addView(question);
        layout.addView(choice("Personalised ads", ConsentStatus.PERSONALIZED));
        layout.addView(choice("Ads that are not personalised", ConsentStatus.NON_PERSONALIZED));
        setContentView(layout);
    }

    private Button choice(String text, final ConsentStatus status) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdprHelper.prefs(GdprActivity.this).edit().putString(GdprHelper.KEY_STATUS, status.name()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        return button;
    }
}
