/*
 * A dismissible banner with a message, an action button and a close button. setNudge fills it from
 * string resources, and setNudgeHtml fills it from text with the message parsed as HTML. Both
 * store the listener and the id that clicks report.
 */
package com.fenteria.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenteria.R;

public class NudgeView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Stored by setNudge or setNudgeHtml and passed back in both listener callbacks.
	 */
	private int nudgeId;

	public NudgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Expects children with the ids tvMessage, btnAction and btnCloseNudgeView in this layout.
	 */
	public void setNudge(int messageResId, int actionResId, NudgeListener nudgeListener, int nudgeId) {
		listener = nudgeListener;
		this.nudgeId = nudgeId;
		
		TextView message = (TextView) findViewById(R.id.tvMessage);
		message.setText(messageResId);
		
		Button actionButton = (Button) findViewById(R.id.btnAction);
		actionButton.setText(actionResId);
		actionButton.setOnClickListener(this);
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.btnCloseNudgeView);
		closeButton.setOnClickListener(this);
	}

	public void setNudgeHtml(String messageText, String actionText, NudgeListener nudgeListener, int nudgeId) {
		listener = nudgeListener;
		this.nudgeId = nudgeId;
		
		TextView message = (TextView) findViewById(R.id.tvMessage);
		message.setText(Html.fromHtml(messageText));
		
		Button actionButton = (Button) findViewById(R.id.btnAction);
		actionButton.setText(actionText);
		actionButton.setOnClickListener(this);
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.btnCloseNudgeView);
		closeButton.setOnClickListener(this);
	}
	
	public interface NudgeListener {
		public void onNudgeClose(int nudgeId);
		public void onNudgeAction(int actionId);
	}

	private NudgeListener listener;
	
	@Override
	public void onClick(View v) {
		if (listener != null) {
			if (v.getId() == R.id.btnAction) {
				// The action button passes nudgeId to onNudgeAction. Clicks made before a listener
				// is set are ignored.
				listener.onNudgeAction(nudgeId);
			}
			else if (v.getId() == R.id.btnCloseNudgeView) {
				listener.onNudgeClose(nudgeId);
			}
		}
	}
}
