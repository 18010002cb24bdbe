/*
 * Checks the main screen under Robolectric: its title bar, body image and three menu actions. Each
 * test starts from a deleted database file, so it proves that launching the activity recreates
 * that file. A small helper renders spinner rows, another picks menu items, and another reads the
 * latest alert dialog's text.
 */
package cn.cyrorel.d3surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private D3SurveyorActivity main;
  /**
   * The same path and name that D3SurveyorDBHelper uses, so deleting this file removes the app's
   * database.
   */
  private final File db = new File(D3SurveyorDBHelper.mDatabasePath, D3SurveyorDBHelper.mDatabaseName);

  @Before
  public void startApp() {
    db.delete();
    main = Robolectric.buildActivity(D3SurveyorActivity.class).setup().get();
  }

  private static String item(Spinner s, int position) {
    // Renders a fresh row view from the adapter, which reads an entry's label without changing the
    // selection.
    return ((TextView) s.getAdapter().getView(position, null, s)).getText().toString();
  }

  private void pickMenu(int id) {
    RoboMenu menu = new RoboMenu(main);
    main.onCreateOptionsMenu(menu);
    // Also pins the menu at three items, so adding or removing an item breaks every menu test.
    assertEquals(3, menu.size());
    main.onOptionsItemSelected(menu.findItem(id));
  }

  private String dialogMessage() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return shadowOf(dialog).getMessage().toString();
  }

  @Test
  public void startShowsTitleBarAndBody() {
    assertTrue(db.exists());
    assertEquals("Quit", ((TextView) main.findViewById(R.id.btn_titlebar_back)).getText().toString());
    Spinner professions = (Spinner) main.findViewById(R.id.spinner_titlebar_profession);
    assertEquals(5, professions.getCount());
    assertEquals("Barbarian", item(professions, 0));
    assertEquals("Wizard", item(professions, 4));
    Spinner langs = (Spinner) main.findViewById(R.id.spinner_titlebar_lang);
    assertEquals(3, langs.getCount());
    assertEquals("English", item(langs, 0));
    assertEquals("Simplified Chinese", item(langs, 1));
    assertEquals("Traditional Chinese", item(langs, 2));
    ImageView body = (ImageView) main.findViewById(R.id.image_body);
    // Checks which drawable resource the body image was made from, not how it is drawn.
    assertEquals(R.drawable.body_witch, shadowOf(body.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void backButtonCloses() {
    main.findViewById(R.id.btn_titlebar_back).performClick();
    assertTrue(main.isFinishing());
  }

  @Test
  public void feedbackOpensMailChooser() {
    pickMenu(R.id.menu_feedback);
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Feedback on D3Surveyor v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void aboutShowsVersions() {
    pickMenu(R.id.menu_about);
    // Only the first two lines and the blank line that follows them are fixed; any text after them
    // may vary.
    assertTrue(dialogMessage().startsWith("D3Surveyor v1.0\nDatabase version 1\n\n"));
  }

  @Test
  public void fixDbCopiesDatabaseAgain() {
    // Deletes the file again after launch, so the message and the non-empty length show that the
    // menu action itself copied the database.
    db.delete();
    pickMenu(R.id.menu_fixdb);
    assertEquals("The database was copied again.", dialogMessage());
    assertTrue(db.length() > 0);
  }
}
