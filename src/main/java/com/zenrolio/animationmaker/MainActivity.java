package com.zenrolio.animationmaker;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start screen: loads the launch page that config.xml names.
 */
public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
    }
}
