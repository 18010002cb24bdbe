/*
 * Feeds server message bodies to D3SurveyorActivity's ServerMessageHandler and inspects the
 * notices it posts. One test serves a body over a local HTTP server, so the whole fetch runs. The
 * others call the handler directly. receive() clears all notices before each body, so the list it
 * returns holds only what that body caused. Together the tests pin the handler's rules: a message
 * code is shown only when it is higher than the last one shown, that record outlives the activity,
 * a newer version gives an update notice, and malformed bodies post nothing.
 */
package cn.cyrorel.d3surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServerMessageTest {
  private ActivityController<D3SurveyorActivity> controller;
  private NotificationManager notifications;

  @Before
  public void startApp() {
    controller = Robolectric.buildActivity(D3SurveyorActivity.class).setup();
    notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static String json(int version, int code) {
    // Sends every field as a JSON string, numbers included. For example, json(2, 1) gives version
    // "2", message "hello 1" and update text "get v2".
    return String.format("{\"version\":\"%d\",\"messagecode\":\"%d\",\"message\":\"hello %d\",\"update\":\"get v%d\"}",
        version, code, code, version);
  }

  /** Hands a body to the activity's handler as the task does, and returns the notices posted. */
  private List<Notification> receive(D3SurveyorActivity a, String body) {
    notifications.cancelAll();
    Message msg = new Message();
    msg.obj = body;
    // ServerMessageHandler is an inner class, so it is built on the given activity instance and
    // handles the body synchronously.
    a.new ServerMessageHandler().handleMessage(msg);
    return shadowOf(notifications).getAllNotifications();
  }

  private static String title(Notification n) {
    return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
  }

  @Test
  public void startFetchesMessageAndNotifies() throws Exception {
    notifications.cancelAll();
    Uri url = Uri.parse(controller.get().getString(R.string.update_url));
    // Listens on the host, port and path taken from the app's own update_url resource, so the
    // activity's fetch reaches this server.
    HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
    server.createContext(url.getPath(), exchange -> {
      byte[] body = json(1, 3).getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      Robolectric.buildActivity(D3SurveyorActivity.class).setup();
      // Waits up to 100 × 100 ms, about ten seconds, and idles the main looper each time so that
      // the handler message posted by the fetch gets processed.
      for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
      }
    } finally {
      // Stops the server even when the wait or the launch throws, so later tests can bind the same
      // port.
      server.stop(0);
    }
    Notification n = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Message", title(n));
    assertEquals("hello 3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test
  public void noticeOpensMessageScreen() {
    Notification n = receive(controller.get(), json(1, 5)).get(0);
    Intent intent = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(ServerMessageActivity.class.getName(), intent.getComponent().getClassName());
    ActivityController<ServerMessageActivity> opened = Robolectric.buildActivity(ServerMessageActivity.class, intent).setup();
    ServerMessageActivity screen = opened.get();
    assertEquals("Message", screen.getTitle().toString());
    ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
    // The layout is the single child of the content frame: the message view at index 0 and the
    // button at index 1.
    LinearLayout body = (LinearLayout) content.getChildAt(0);
    assertEquals("hello 5", ((TextView) body.getChildAt(0)).getText().toString());
    n = receive(controller.get(), json(2, 1)).get(0);
    // Delivers the new intent to the same running screen, which replaces both the title and the
    // text.
    opened.newIntent(shadowOf(n.contentIntent).getSavedIntent());
    assertEquals("Update available", screen.getTitle().toString());
    assertEquals("get v2", ((TextView) body.getChildAt(0)).getText().toString());
    Button iknow = (Button) body.getChildAt(1);
    assertEquals("I know", iknow.getText().toString());
    iknow.performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void messageCodeShowsOnceAndSurvivesRestart() {
    assertEquals(1, receive(controller.get(), json(1, 3)).size());
    assertEquals(0, receive(controller.get(), json(1, 3)).size());
    // After code 3 is shown, repeating it or sending a lower code posts nothing.
    assertEquals(0, receive(controller.get(), json(1, 2)).size());
    controller.pause().stop().destroy();
    D3SurveyorActivity again = Robolectric.buildActivity(D3SurveyorActivity.class).setup().get();
    // A fresh activity still refuses code 3, so the last shown code is kept outside the activity.
    // Code 4 is then accepted.
    assertEquals(0, receive(again, json(1, 3)).size());
    assertEquals(1, receive(again, json(1, 4)).size());
  }

  @Test
  public void updateShowsOncePerDay() {
    List<Notification> posted = receive(controller.get(), json(2, 1));
    assertEquals(1, posted.size());
    assertEquals("Update available", title(posted.get(0)));
    assertEquals("get v2", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // A second update notice right after the first, even for a higher version, posts nothing.
    assertEquals(0, receive(controller.get(), json(3, 1)).size());
  }

  @Test
  public void olderVersionAndBadBodiesPostNothing() {
    // A version below 1 posts nothing, not even the message for the new code 9.
    assertEquals(0, receive(controller.get(), json(0, 9)).size());
    assertEquals(0, receive(controller.get(), "not json").size());
    assertEquals(0, receive(controller.get(), "{}").size());
    // A non-numeric messagecode posts nothing, as do bodies that are not JSON at all or that lack
    // every field.
    assertEquals(0, receive(controller.get(), "{\"version\":\"1\",\"messagecode\":\"x\"}").size());
  }
}
