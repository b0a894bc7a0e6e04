/*
 * Starts the Target activity as soon as it is created, and finishes itself on its first resume. It
 * passes itself to a.a on pause and to a.b on resume.
 */
package com.ixvoro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.a.a;

public class Main extends Activity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i=new Intent();
        i.setClass(this, Target.class);
        startActivity(i);
    }
    
    @Override
    public void onPause() {
		super.onPause();
		a.a(this);
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	a.b(this);
    	// This runs after onCreate has already asked for Target, so the launcher activity leaves
    	// the back stack and only hands off.
    	finish();
    }
}
