package com.jalbeza.app.firedrawing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells about the maker's other app, "Animated frames". Back closes it.
 */
public class CrossPropmotion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promotion);
    }
}
