/*
 * Base for the app's fragments: it keeps a context set through setView and uses it for long, short
 * and bottom toasts and for a lazily created ProgressDialog. It also wraps activity launches so
 * that an optional Bundle becomes the intent's extras.
 */
package com.caltetix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.caltetix.marsbase.widgets.ProgressDialog;

public class BaseFragment extends Fragment {

    protected Context mContext;
    protected ProgressDialog progressDialog;

    /**
     * Must be called before any toast or getProgressDialog call, since those read mContext.
     */
    protected void setView(Context mContext) {
        this.mContext = mContext;
    }

    protected void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    protected void showBottomToast(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        toast.show();
    }

    protected ProgressDialog getProgressDialog() {

        // Created on the first request and reused afterwards, so every caller shares one dialog
        // per fragment.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        return progressDialog;
    }

    protected void startActivity(Class<?> clazz, Bundle bundle) {
        Intent i = null;
        // A null bundle launches the activity with no extras; otherwise the bundle's entries are
        // copied into the intent.
        if (bundle == null) {
            i = new Intent(getActivity(), clazz);
        } else {
            i = new Intent(getActivity(), clazz);
            i.putExtras(bundle);
        }

        startActivity(i);
    }

    protected void startActivityForResult(Class<?> clazz, Bundle bundle,
                                          int requestCode) {
        Intent i = null;
        if (bundle == null) {
            i = new Intent(getActivity(), clazz);
        } else {
            i = new Intent(getActivity(), clazz);
            i.putExtras(bundle);
        }

        startActivityForResult(i, requestCode);
    }
}
