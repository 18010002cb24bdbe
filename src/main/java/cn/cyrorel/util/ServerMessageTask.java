/*
 * Fetches a text message by HTTP GET on a background thread and passes it to the Handler given at
 * construction. doInBackground reads the body as UTF-8 and publishes it as progress, and
 * onProgressUpdate then sends it as a Message's obj. On any failure the exception is only printed
 * and nothing is sent.
 */
package cn.cyrorel.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * A task to get the server message in a separated thread
 */
public class ServerMessageTask extends AsyncTask<String, String, Long> {
	private Handler handler;

	@Override
	protected Long doInBackground(String... urls) {
		if (urls.length >= 1) {
			String url = urls[0];
			HttpParams params = new BasicHttpParams();
			// Only the read timeout is set, to 15 seconds.
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpRequest = new HttpGet(url);
			httpRequest.setHeader("Host", "messages.example");
			try {
				Log.i("Pre-request of server message:" + url);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				Log.i("Post-request of server message");
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				Log.i("server message");
				Log.i(strResult);
				// Progress updates run on the main thread, so the text reaches the Handler there.
				this.publishProgress(strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Always null; the message arrives only through the Handler.
		return null;
	}

	@Override
	protected void onProgressUpdate(String... message) {
		if (message != null && message.length != 0) {
			Message msg = new Message();
			msg.obj = message[0];
			handler.sendMessage(msg);
		}
	}

	public ServerMessageTask(Handler handler) {
		this.handler = handler;
	}
}
