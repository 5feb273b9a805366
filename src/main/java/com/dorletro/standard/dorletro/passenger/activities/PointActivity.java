/*
 * Empty activity that only runs the BaseActivity creation, with no layout set.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class PointActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
