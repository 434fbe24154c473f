/*
 * Declares an empty screen whose onCreate only calls the superclass and sets no layout.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.os.Bundle;

/**
 * 你猜错了
 */
public class IGuessWrongActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
