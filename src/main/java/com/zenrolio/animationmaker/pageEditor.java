package com.zenrolio.animationmaker;

import android.os.Bundle;
import android.view.KeyEvent;

import org.apache.cordova.CordovaActivity;

/**
 * A Cordova activity that hosts page3.html.
 */
public class pageEditor extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        super.loadUrl("file:///android_asset/www/page3.html");

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Back is passed to the page's backKeyDown function instead of closing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            super.loadUrl("javascript:backKeyDown()");
        }

        // Back is consumed here; other keys, such as volume, go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
