/*
 * TextView subclass holding a symptom index and a selection flag; every constructor sets the flag
 * to false, and the index keeps Java's default of 0.
 */
package com.quarotra.chemist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SymptomTextView extends TextView{

	private int symptomIndex ;
	
	private boolean isNowSelected;
	
	public SymptomTextView(Context context, AttributeSet attribute,int defstyle){
		super(context,attribute,defstyle);
		isNowSelected = false ;
	}
	
	public SymptomTextView(Context context,AttributeSet attribute){
		super(context, attribute);
		isNowSelected = false ;

	}
	
	public SymptomTextView(Context context){
		super(context);
		isNowSelected = false ;
	}
	
}
