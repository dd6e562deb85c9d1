/*
 * An abstract fragment base that gives subclasses three public fields: an inflater, a loading
 * dialog and the host activity. Subclasses must assign these themselves.
 */
package com.quarotra.chemist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

public abstract class BaseFragment extends Fragment {
	
	public LayoutInflater inflater;
	public Dialog progressDialog;
	public Activity mContext;

}
