/*
 * Shows the test layout and makes the connectPanel layout visible when the connect button is
 * tapped, with the activity itself acting as the click listener.
 */
package com.soldetra.jiaojiao;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends BaseActivity1 implements View.OnClickListener{
	private Button connectBtn;
	private LinearLayout connectPanel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		connectBtn = (Button)this.findViewById(R.id.connect_btn);
		
		connectPanel = (LinearLayout)this.findViewById(R.id.aaaa);
		connectBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only connect_btn gets this listener, so every other id falls to the default branch.
		switch (v.getId()) {
		case R.id.connect_btn:
			connectPanel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}
}
