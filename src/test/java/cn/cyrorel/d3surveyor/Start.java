/*
 * Looks up the launcher class at run time from the package manager's launch intent, so the printed
 * screen always follows the manifest. It prints the title bar button, both spinners with their
 * selection and choices, and whether the body image was laid out. It then waits at most about five
 * seconds for a notice, idling the main looper between sleeps so that posted work can run.
 */
package cn.cyrorel.d3surveyor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, with Robolectric as the Android host: builds the launcher
 * activity that the manifest names, takes it to resumed, prints what the main screen shows and
 * the server message notice, if one comes. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
    System.out.println("Screen: " + launcher.getSimpleName());
    System.out.println("Button: " + ((TextView) main.findViewById(R.id.btn_titlebar_back)).getText());
    print("Profession", (Spinner) main.findViewById(R.id.spinner_titlebar_profession));
    print("Language", (Spinner) main.findViewById(R.id.spinner_titlebar_lang));
    // A width above zero means the image went through layout during setup.
    System.out.println("Body image shown: " + (main.findViewById(R.id.image_body).getWidth() > 0));

    NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    // Stops at the first notice, or after 50 waits of 100 ms when no server answers.
    for (int i = 0; i < 50 && shadowOf(nm).size() == 0; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      System.out.println("Notice: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
          + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
  }

  private static void print(String name, Spinner spinner) {
    StringBuilder choices = new StringBuilder();
    for (int i = 0; i < spinner.getCount(); i++) {
      // Joins every choice with ", " and puts nothing before the first, so three languages print
      // as "a, b, c".
      choices.append(i == 0 ? "" : ", ")
          .append(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText());
    }
    System.out.println(name + ": " + ((TextView) spinner.getSelectedView()).getText() + " (" + choices + ")");
  }
}
