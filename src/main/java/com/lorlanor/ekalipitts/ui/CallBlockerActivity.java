/*
 * Call blocker screen that loads its layout and sets the toolbar header to the call blocker string
 * through BaseActivity.
 */
package com.lorlanor.ekalipitts.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorlanor.ekalipitts.R;

public class CallBlockerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_blocker);
        setHeaderTitle(R.string.call_blocker);
    }
}
