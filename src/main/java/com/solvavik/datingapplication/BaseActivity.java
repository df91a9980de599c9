/*
 * Gives activities a shared way to set up a toolbar. Each method finds the toolbar by id in the
 * current layout and makes it the action bar. It then writes the text into the toolbar's tv_title
 * view and clears the action bar's own title, so only that view shows a title. Call these after
 * setContentView.
 */
package com.solvavik.datingapplication;

import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView title;

    public final void changeTitle(int toolbarId, String titleDesc) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        title = toolbar.findViewById(R.id.tv_title);
        title.setText(titleDesc);
        getSupportActionBar().setTitle("");
    }

    public final void setupToolbar(int toolbarId, String titleDesc) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        title = toolbar.findViewById(R.id.tv_title);
        title.setText(titleDesc);
        getSupportActionBar().setTitle("");
    }

    /**
     * Also shows the up button with the given icon; presses reach onOptionsItemSelected as
     * android.R.id.home.
     */
    public void setupToolbarWithUpNav(int toolbarId, String titleDesc, @DrawableRes int iconResource) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        title = toolbar.findViewById(R.id.tv_title);
        title.setText(titleDesc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(iconResource);
        getSupportActionBar().setTitle("");
    }
}
