/*
 * Click listener that, on any click, starts the barcode capture activity through ActivityHelper
 * with the activity and request code it was constructed with.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

import android.app.Activity;
import android.view.View;

import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;

public class CodigoDeBarrasOnClickListener implements View.OnClickListener {

    Activity mContext;
    int mRequestCode;

    public CodigoDeBarrasOnClickListener(Activity context, int requestCode) {
        mContext = context;
        mRequestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        ActivityHelper.iniciarActividadDeCapturaDeCodigoDeBarras(mContext, mRequestCode);
    }
}
