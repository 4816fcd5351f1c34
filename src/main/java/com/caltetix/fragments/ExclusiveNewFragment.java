/*
 * Shows a screen with one button that opens the new-user activity. The screen is reached through a
 * shared instance of its generated subclass, which injects the button and binds its click handler.
 */
package com.caltetix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltetix.activitys.NewUserActivity_;
import com.caltetix.mars.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ExclusiveNewFragment extends BaseFragment {

    @ViewById
    Button newUserButton;

    private View rootView;

    private static ExclusiveNewFragment instance;

    /**
     * Returns one lazily created, shared instance of the generated ExclusiveNewFragment_. It is
     * synchronized, so concurrent first calls create only one instance and every later call
     * returns it.
     */
    public static synchronized ExclusiveNewFragment getInstance(){
        if(instance == null)
            instance = new ExclusiveNewFragment_();
        return instance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        
        	// A fresh view is inflated with no parent on every call, replacing any earlier
        	// rootView.
        	super.setView(getActivity());
        	rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_exclusive_new, null);
        
        return rootView;
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Bound through the generated subclass to the view with id new_user_button; it calls the
     * inherited startActivity with NewUserActivity_ and null as the second argument.
     */
    @Click(R.id.new_user_button)
        void clickNewUserButton() {
        startActivity(NewUserActivity_.class,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
