/*
 * Dialog subclass that always opens with the R.style.mydialog style; its cancel only calls
 * Dialog's own cancel.
 */
package com.ixlavo.yanzhi.myview;

import android.app.Dialog;
import android.content.Context;

import com.ixlavo.yanzhi.R;

public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, R.style.mydialog);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
