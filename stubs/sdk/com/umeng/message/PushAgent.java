// Plain stand-in for the Umeng push SDK (not served): logs that push is enabled.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new agent, where Umeng's returns one shared instance.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void enable() {
        Log.i("PushAgent", "enable " + context.getPackageName());
    }
}
