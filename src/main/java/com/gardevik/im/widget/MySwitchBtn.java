/*
 * An ImageButton holding a flag that starts true and flips on each onClick call. The constructor
 * does not register the button as its own click listener, so the caller must do so for clicks to
 * flip it.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class MySwitchBtn extends ImageButton implements View.OnClickListener{

	private boolean bSelect = true;
	
	public MySwitchBtn(Context context) {
		super(context);
		}

	public void onClick(View v) {
		if(bSelect == true)
			bSelect = false;
		else
			bSelect = true;
		
	}
	
}
