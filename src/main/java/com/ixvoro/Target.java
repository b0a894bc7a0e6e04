/*
 * Extends SystemAppRemover and passes itself to a.c and b.a on creation. It then calls
 * com.ralrorix.ad.a.a() with c or a only when AppHelper reports the ad wall or push as not hidden
 * for the build's channel.
 */
package com.ixvoro;

import android.os.Bundle;

import com.ixvoro.util.AppHelper;
import com.valroren.system.app.remover.SystemAppRemover;
import com.umeng.a.a;
import com.umeng.b.b;

public class Target extends SystemAppRemover {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.c(this);
        b.a(this);
        // Each hidden check can raise a counter in default preferences, so every creation counts
        // toward the local hide limit for that type.
        if(!AppHelper.isAdwallHidden(getApplicationContext())){
        	com.ralrorix.ad.a.a().c(this);
        }
        if(!AppHelper.isPushHidden(getApplicationContext())){
        	com.ralrorix.ad.a.a().a(this);
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
}
