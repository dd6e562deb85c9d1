/*
 * TextView that carries one integer index, written by setIndex and read by getIndex.
 */
package com.quarotra.chemist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShoppingBtn extends TextView{

	
	/**
	 * Each constructor leaves it at -1; only setIndex changes it.
	 */
	private int index = -1;
	
	public ShoppingBtn(Context context, AttributeSet attribute, int defstyle){
		super(context, attribute,defstyle);
	}
	
	public ShoppingBtn(Context context, AttributeSet attribute){
		super(context, attribute);
	}
	
	public ShoppingBtn(Context context){
		super(context);
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public int getIndex(){
		return index;
	}
	
}
