/*
 * Builds the screen in code as a vertical LinearLayout with the message text above the button. One
 * showMessage path fills the title and the text, whether the intent came at creation or arrived
 * later while the screen was running.
 */
package cn.cyrorel.d3surveyor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Opened from the server message notification: shows the extras "title" and "message" until the
 * "I know" button closes it. A newer notice reaches a running screen through onNewIntent.
 */
public class ServerMessageActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept as a field so that showMessage can replace the text when onNewIntent delivers a later
	 * notice.
	 */
	private TextView m_Message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		m_Message = new TextView(this);
		// ServerMessageTest reads child 0 as the message and child 1 as the button, so it relies
		// on this adding order.
		layout.addView(m_Message);
		Button iknow = new Button(this);
		iknow.setText(R.string.iknow);
		iknow.setOnClickListener(this);
		layout.addView(iknow);
		setContentView(layout);
		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showMessage(intent);
	}

	private void showMessage(Intent intent) {
		setTitle(intent.getStringExtra("title"));
		m_Message.setText(intent.getStringExtra("message"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
