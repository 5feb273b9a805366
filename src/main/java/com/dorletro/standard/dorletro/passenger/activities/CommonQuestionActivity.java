/*
 * Declares a screen that relies entirely on BaseActivity's creation steps and adds no layout or
 * behaviour of its own.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class CommonQuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
