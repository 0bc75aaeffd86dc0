/*
 * Launcher activity whose one listener serves both category buttons: it picks the target choose
 * screen by the clicked view's id, starts it, then finishes itself, as CategoryListTest checks.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher: offers the male and female suit categories and opens the matching choose screen.
 */
public class Layout_Category_List extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        // The activity itself is the listener for both buttons, so onClick must tell them apart by
        // id.
        findViewById(R.id.btnMale).setOnClickListener(this);
        findViewById(R.id.btnFemale).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The choose screens start this list anew on back, so it finishes itself here.
        if (v.getId() == R.id.btnMale) {
            // Any id other than btnMale falls to the female screen; only these two buttons
            // register this listener.
            startActivity(new Intent(this, ChooseYourPhotoActivity.class));
        } else {
            startActivity(new Intent(this, ChooseFemalePhotoActivity.class));
        }
        finish();
    }
}
