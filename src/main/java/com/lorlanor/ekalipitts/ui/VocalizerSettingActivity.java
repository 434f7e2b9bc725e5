/*
 * Shows a settings screen with five sliders, each bound to an integer key in MyEkalipiPref. Each
 * slider starts at the stored value and writes back on every change. The reset button writes fixed
 * defaults to the preferences first and then moves the sliders to match. onCreate sets up the
 * toolbar before initView, and initView creates the shared pref instance that both the slider
 * listeners and onClick depend on.
 */
package com.lorlanor.ekalipitts.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.florent37.androidslidr.Slidr;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import java.util.Objects;

public class VocalizerSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button resetSetting;
    private Slidr volumeSlider;
    private Slidr pitchSlider;
    private Slidr rateSlider;
    private Slidr repeatAnnouncement;
    private Slidr delayAnnouncement;
    /**
     * Stays null until initView runs, so onClick and every slider listener need initView to have
     * been called first.
     */
    private MyEkalipiPref pref = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocalizer_setting);
        setupToolbar();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_help:
                Utility.launchHelp(this,9);
                break;
            default:
                break;
        }
        // Both handled items still fall through to the superclass, whose result is returned either
        // way.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initView() {
        resetSetting = findViewById(R.id.reset_setting);
        resetSetting.setOnClickListener(this);
        pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        volumeSlider = findViewById(R.id.slider_voice);
        // The volume range is 0–100. The stored value is read without an explicit default, unlike
        // the repeat and delay keys further down.
        volumeSlider.setMax(100);
        volumeSlider.setMin(0);
        volumeSlider.setCurrentValue(pref.getIntValue("volumeSetting"));
        // Every change is persisted at once. The (int) cast drops the fraction, so a slider value
        // of 57.8 is stored as 57.
        volumeSlider.setListener((view, value) -> pref.setIntValue("volumeSetting", (int) value));

        pitchSlider = findViewById(R.id.slider_pitch);
        // The pitch range is 50–200. The reset value of 100 lies inside it.
        pitchSlider.setMax(200);
        pitchSlider.setMin(50);
        pitchSlider.setCurrentValue(pref.getIntValue("pitchSetting"));
        pitchSlider.setListener((view, value) -> pref.setIntValue("pitchSetting", (int) value));

        rateSlider = findViewById(R.id.slider_rate);
        // The rate range is 50–400. The reset value of 100 lies inside it.
        rateSlider.setMax(400);
        rateSlider.setMin(50);
        rateSlider.setCurrentValue(pref.getIntValue("rateSetting"));
        rateSlider.setListener((view, value) -> pref.setIntValue("rateSetting", (int) value));

        repeatAnnouncement = findViewById(R.id.slider_repeat_announcement);
        // When the key is absent, 3 is used. Here the current value is set before the 1–10 range,
        // the reverse of the order used for the three sliders above.
        repeatAnnouncement.setCurrentValue(pref.getIntValue("repeatAnnouncement", 3));
        repeatAnnouncement.setMax(10);
        repeatAnnouncement.setMin(1);
        repeatAnnouncement.setListener((view, value) -> pref.setIntValue("repeatAnnouncement", (int) value));

        delayAnnouncement = findViewById(R.id.slider_delay);
        // When the key is absent, 5 is used, which matches the value onClick resets to.
        delayAnnouncement.setCurrentValue(pref.getIntValue("delayAnnouncement", 5));
        delayAnnouncement.setMax(10);
        delayAnnouncement.setMin(1);
        delayAnnouncement.setListener((view, value) -> pref.setIntValue("delayAnnouncement", (int) value));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_setting:
                // The preferences are written directly, so the stored defaults do not depend on
                // the slider listeners firing when the sliders are moved below.
                pref.setIntValue("volumeSetting",100);
                pref.setIntValue("pitchSetting",100);
                pref.setIntValue("rateSetting",100);
                pref.setIntValue("repeatAnnouncement",3);
                pref.setIntValue("delayAnnouncement",5);

                volumeSlider.setCurrentValue(100);
                rateSlider.setCurrentValue(100);
                pitchSlider.setCurrentValue(100);
                repeatAnnouncement.setCurrentValue(3);
                delayAnnouncement.setCurrentValue(5);
                break;
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the previous line supplies the action bar. requireNonNull makes a
        // missing bar fail here instead of at a later call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // The built-in title is blanked, and the visible text goes into the custom toolbar_title
        // view instead.
        setToolbarTitle("Vocalizer setting");
    }

    /**
     * The null check lets a missing toolbar skip the title silently.
     */
    private void setToolbarTitle(String title) {
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        }
    }

    private void setToolbarTitle(int title) {
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        }
    }
}
