/*
 * Wraps a ProgressDialog with a title and message in a DialogFragment. newInstance stores both
 * strings in the fragment arguments, which survive recreation. The context is kept only in a
 * field, so a fragment rebuilt through the public no-argument constructor falls back to
 * getActivity().
 */
package com.gi.androidutilities.gui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class BasicDialogFragmentManager extends DialogFragment {
    
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private Context context;
	
    public static BasicDialogFragmentManager newInstance(Context context, String title, String message) {
    	BasicDialogFragmentManager f = new BasicDialogFragmentManager(context);

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        f.setArguments(args);
        
        return f;
    }
    
    public BasicDialogFragmentManager(){
    }

    private BasicDialogFragmentManager(Context context){
    	this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return ProgressDialog.show(context != null ? context : getActivity(), getArguments().getString(TITLE),getArguments().getString(MESSAGE),false);
    }
}
