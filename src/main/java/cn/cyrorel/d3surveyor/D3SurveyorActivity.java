/*
 * Main screen that opens a fresh database instance on create and, on each start, fetches a JSON
 * message from the update URL in the background. The handler receives the text, parses it to a
 * string map and, by comparing its version with the installed version code, shows either an update
 * notice at most once per calendar day or a server message only when its code is higher than the
 * last one shown. The last message code and update notice time persist in preferences across
 * stops, but are discarded when the stored version name differs from the installed one.
 */
package cn.cyrorel.d3surveyor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cyrorel.util.Log;
import cn.cyrorel.util.ServerMessageTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class D3SurveyorActivity extends D3Activity {

	class ServerMessage {		
		private int version;
		private int messagecode;
		private String message;
		private String update;
	}
	
	class ServerMessageHandler extends Handler {
		/**
		 * Any JSON parse failure leaves map null, so the invalid-message branch returns without
		 * touching state.
		 */
		public void handleMessage(Message msg) {
			HashMap<String,String> map = null;
			
			try {
				Type type = new TypeToken<HashMap<String,String>>(){}.getType();
			
				map = m_Gson.fromJson(msg.obj.toString(), type);
				
	        } catch(Exception e) {  
	        	e.printStackTrace();  
	        }  
			
			if(map == null || map.size() == 0){				
				Log.w("Received invalid update message");
				return;
			}
			
			Log.i("Received: "+map.toString());
			
			/* backup prev */	
			int o_messagecode = m_LastServerMessageCode;
			long o_msgtimestamp = m_LastUpdateMessageTime;
			long msgtimestamp = System.currentTimeMillis();
			
			String title = null;
			String message = null;
			try {
				int version = m_PackageInfo.versionCode;
				int msg_version = Integer.parseInt(map.get("version"));
				Log.i(String.format("Server Message version=%d current=%d)", msg_version, version));
				
				// A message for an older version is ignored; a newer one is an update notice; an
				// equal one is compared by messagecode.
				if(version > msg_version){
					return;
				}else if (version < msg_version) {
					title = getString(R.string.server_update);
					message = map.get("update");
					if (!isSameDay(m_LastUpdateMessageTime, msgtimestamp)) {
						m_LastUpdateMessageTime = msgtimestamp;
					} else {
						return;
					}
				} else {
					int messagecode = Integer.parseInt(map.get("messagecode"));
					Log.i(String.format("messagecode: old %d new %d",m_LastServerMessageCode, messagecode));
					title = getString(R.string.server_message);
					message = map.get("message");
					if (m_LastServerMessageCode < messagecode) {
					    m_LastServerMessageCode = messagecode;
					} else {
						return;
					}
				}
			}catch(Exception e){
				Log.e("Server message parse error");
				e.printStackTrace();	
				/* restore */	
				m_LastServerMessageCode = o_messagecode;
				m_LastUpdateMessageTime = o_msgtimestamp;
				
				return;
			}
			
			// Both notification kinds use id 1, so a newer one replaces the one still shown; an
			// empty or missing message shows nothing although the state above was already
			// advanced.
			if (message != null && message.compareTo("") != 0) {
				Intent activityIntent = new Intent(D3SurveyorActivity.this, ServerMessageActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
				                  Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra("title", title);
				activityIntent.putExtra("message", message);
				
				PendingIntent contentIntent = PendingIntent.getActivity(D3SurveyorActivity.this, 0, 
						activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Notification notification = new Notification(R.drawable.ic_launcher, title, msgtimestamp);
				
			    notification.flags = Notification.FLAG_AUTO_CANCEL;
			    
			    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			    notification.setLatestEventInfo(D3SurveyorActivity.this, title, message, contentIntent);
			    notificationManager.notify(1, notification);
			}
		}
		
		/**
		 * Counts whole days since the epoch in UTC, e.g. 86,400,000 ms is day 1, so two times
		 * match only within the same UTC day, not the local one.
		 */
		private boolean isSameDay(long timeA, long timeB){
			long dayA = timeA/1000/3600/24;
			long dayB = timeB/1000/3600/24;
			return (dayA == dayB);
		}
	}
	
	Gson m_Gson = new Gson();
	private Handler m_Handler = new ServerMessageHandler();	
	private int m_LastServerMessageCode =0;
	private long m_LastUpdateMessageTime=0;
	

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.main);

		// getNewInstance closes any earlier database and builds a new singleton bound to this
		// activity.
		m_DB	    = D3DB.getNewInstance(this);		
		
		m_Back.setText(getString(R.string.quit));
						
		/* restore saved preference */ 
		restorePrefs();		
    }
    
    @Override	
    protected void onStart(){
    	super.onStart();
    	String[] URIs = {getString(R.string.update_url)};
		// The task posts its result to m_Handler, which runs handleMessage on the main thread.
		new ServerMessageTask(m_Handler).execute(URIs);
    }
    
    @Override	
    protected void onStop(){
		super.onStop();
		savePrefs();    	
    }
    
    private void restorePrefs(){
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	   	 
    	String version = prefs.getString("version", "");
    	// After an app update the stored name differs, so the counters stay at 0 and the first
    	// message or update notice is shown again.
    	if(m_PackageInfo.versionName.compareTo(version) != 0){
    		Log.i(String.format("Version names (%s vs %s) do not match",version,m_PackageInfo.versionName));
    		return;
    	}
    	
    	m_LastServerMessageCode = prefs.getInt("last_server_message_code",0);
		m_LastUpdateMessageTime = prefs.getLong("last_update_message_time",0);    	
    }
    
    private void savePrefs(){
    	    	
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	editor.putString("version", m_PackageInfo.versionName);
    	editor.putInt("last_server_message_code",m_LastServerMessageCode);
    	editor.putLong("last_update_message_time", m_LastUpdateMessageTime);
    	
    	editor.commit();    	
    }
}
