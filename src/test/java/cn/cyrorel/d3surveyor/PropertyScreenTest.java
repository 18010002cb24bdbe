/*
 * Drives the main screen and the magic property screen together. Taps on the body image return
 * intents, and the test starts them by hand as MagicPropertyActivity after pausing and stopping
 * the main activity. back() finishes the property screen and restarts the main one. Spinner
 * selections and some clicks are followed by idling the main looper so that posted callbacks run
 * before the asserts. Lists are read through their Cursor rows, whose column 2 holds the property
 * level. The score asserts pin the points each level adds and the colour of each total.
 */
package cn.cyrorel.d3surveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PropertyScreenTest {
  private ActivityController<D3SurveyorActivity> mainController;
  private D3SurveyorActivity main;

  @Before
  public void startApp() {
    mainController = Robolectric.buildActivity(D3SurveyorActivity.class).setup();
    main = mainController.get();
  }

  /** Taps the body image at fractions of its size and returns the screen it opens, if any. */
  private Intent tap(float fx, float fy) {
    View body = main.findViewById(R.id.image_body);
    // Uses fractions of the laid-out view size, so (0.5, 0.3) means the horizontal middle, 30%
    // down from the top.
    float x = body.getWidth() * fx, y = body.getHeight() * fy;
    body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    // Returns null when the tap started nothing, which the outside-area and weapon cases rely on.
    return shadowOf(main).getNextStartedActivity();
  }

  private MagicPropertyActivity openTorso() {
    Intent intent = tap(0.5f, 0.3f);
    // Pauses and stops main as Android would when another screen covers it, so the restart in
    // back() starts from a matching state.
    mainController.pause().stop();
    return Robolectric.buildActivity(MagicPropertyActivity.class, intent).setup().get();
  }

  /** Presses the title bar's back button and returns to the main screen. */
  private void back(MagicPropertyActivity a) {
    a.findViewById(R.id.btn_titlebar_back).performClick();
    assertTrue(a.isFinishing());
    mainController.restart().start().resume();
    // Lets work posted during the restart run before main's spinners are read, such as taking up a
    // profession changed on the property screen.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void select(Spinner spinner, int position) {
    spinner.setSelection(position);
    // setSelection reports the new item through the looper, so the listeners have not run until it
    // is idled.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static String shown(Activity a, int spinnerId) {
    // Reads the rendered selected view rather than the adapter item, so it sees translated names
    // after a language change.
    return ((TextView) ((Spinner) a.findViewById(spinnerId)).getSelectedView()).getText().toString();
  }

  private static int image(Activity a) {
    return shadowOf(((ImageView) a.findViewById(R.id.image_item)).getDrawable()).getCreatedFromResId();
  }

  private static ListView list(Activity a, int id) {
    return (ListView) a.findViewById(id);
  }

  /** Position of the first row of the list whose level is the given one. */
  private static int rowOfLevel(ListView l, int level) {
    for (int i = 0; i < l.getCount(); i++) {
      // getItemAtPosition gives the Cursor moved to row i. For example, a row whose column 2 holds
      // 20 is a level-20 property.
      if (((Cursor) l.getItemAtPosition(i)).getInt(2) == level) {
        return i;
      }
    }
    throw new AssertionError("no row of level " + level);
  }

  private static CheckBox checkBox(ListView l, int position) {
    // Renders the row anew from the adapter, so the check box reflects the current cursor, and
    // clicking it runs the adapter's listener.
    return (CheckBox) l.getAdapter().getView(position, null, l).findViewById(R.id.check_magic_name);
  }

  private static void clickRow(ListView l, int position) {
    // Passes the row view, position and id as a real tap would, so the list's item click listener
    // sees the same values.
    l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getItemIdAtPosition(position));
  }

  @Test
  public void tapOnPartOpensItsScreen() {
    Intent i = tap(0.5f, 0.3f);
    assertEquals(MagicPropertyActivity.class.getName(), i.getComponent().getClassName());
    // The middle of the body at 30% down is the torso, whose part type 1200 travels in the e_type
    // extra.
    assertEquals(1200, i.getIntExtra("e_type", 0));
  }

  @Test
  public void partAreasWeaponAndOutside() {
    // Each triple is the expected e_type followed by x and y in percent of the body image. For
    // example, {1900, 13, 59} and {1900, 86, 59} are mirrored spots that give the same type.
    int[][] parts = {{400, 85, 82}, {1100, 21, 16}, {1000, 49, 8}, {1200, 49, 30}, {1300, 85, 40},
        {1400, 13, 40}, {1500, 49, 50}, {1600, 49, 65}, {1700, 49, 87}, {1800, 76, 17},
        {1900, 13, 59}, {1900, 86, 59}};
    for (int[] p : parts) {
      assertEquals(p[0], tap(p[1] / 100f, p[2] / 100f).getIntExtra("e_type", 0));
    }
    // The spot at 13% across and 83% down starts no screen and only shows the weapon toast. The
    // spot at 70% across and 5% down lies outside every part.
    assertNull(tap(0.13f, 0.83f));
    assertEquals("Weapon will be supported in next version", ShadowToast.getTextOfLatestToast());
    assertNull(tap(0.7f, 0.05f));
  }

  @Test
  public void screenShowsPartEquipmentAndProperties() {
    MagicPropertyActivity a = openTorso();
    assertEquals("Torso", shown(a, R.id.spinner_part));
    assertEquals("Chest Armor", shown(a, R.id.spinner_equipment));
    assertEquals(R.drawable.i1_1201, image(a));
    assertEquals("Armor (300-550)", text(a, R.id.text_baseProperty));
    // The torso's chest armor offers nine properties, none are picked yet, and the score starts at
    // 0.
    assertEquals(9, list(a, R.id.list_magic_property).getCount());
    assertEquals(0, list(a, R.id.list_selected_magic_property).getCount());
    assertEquals("0", text(a, R.id.text_score));
    D3DB db = D3DB.getInstance(a);
    // With an empty selection list, the level lookup yields a value whose name is "Error".
    assertEquals("Error", db.getNameByType(db.selectSelectedPropertyLevel(new ArrayList<Long>()), 1));
  }

  @Test
  public void rowsTakeTheColourOfTheirLevel() {
    ListView l = list(openTorso(), R.id.list_magic_property);
    int[] colours = {Colors.LEGENDARY, Colors.RARE, Colors.BLUE, Colors.LIGHTBLUE, Colors.GRAY};
    for (int i = 0; i < l.getCount(); i++) {
      CheckBox c = checkBox(l, i);
      int level = ((Cursor) l.getItemAtPosition(i)).getInt(2);
      // level / 10 - 1 maps level 10 to index 0 (LEGENDARY) and level 50 to index 4 (GRAY), so
      // levels outside 10 to 50 would overrun the array.
      assertEquals(colours[level / 10 - 1], c.getCurrentTextColor());
      assertTrue(c.getText().toString().contains("(max: "));
    }
  }

  @Test
  public void changingPartAndEquipmentFollows() {
    MagicPropertyActivity a = openTorso();
    // Part position 6 is the waist, and the equipment spinner follows it to its first belt along
    // with the image and the base armor range.
    select((Spinner) a.findViewById(R.id.spinner_part), 6);
    assertEquals("Waist", shown(a, R.id.spinner_part));
    assertEquals("Belt", shown(a, R.id.spinner_equipment));
    assertEquals(R.drawable.i1_1501, image(a));
    assertEquals("Armor (140-280)", text(a, R.id.text_baseProperty));
    select((Spinner) a.findViewById(R.id.spinner_equipment), 1);
    assertEquals("Mighty Belt", shown(a, R.id.spinner_equipment));
    assertEquals(R.drawable.i1_1502, image(a));
    assertEquals("Armor (170-330)", text(a, R.id.text_baseProperty));
  }

  @Test
  public void pickingByRowAndCheckBoxMovesRowsAndScores() {
    MagicPropertyActivity a = openTorso();
    ListView all = list(a, R.id.list_magic_property);
    ListView picked = list(a, R.id.list_selected_magic_property);
    clickRow(all, rowOfLevel(all, 10));
    // The row click's list refresh is posted, so idling lets the check box below be built from the
    // updated cursor.
    shadowOf(Looper.getMainLooper()).idle();
    checkBox(all, rowOfLevel(all, 20)).performClick();
    // Picking two of nine leaves 7. The score is 90: 60 for the level-10 pick plus 30 for the
    // level-20 one, shown in blue.
    assertEquals(7, all.getCount());
    assertEquals(2, picked.getCount());
    assertEquals("90", text(a, R.id.text_score));
    assertEquals(Colors.BLUE, ((TextView) a.findViewById(R.id.text_score)).getCurrentTextColor());
    clickRow(picked, rowOfLevel(picked, 20));
    // Unpicking the level-20 row returns it to the full list (8 rows) and takes its 30 points off,
    // leaving 60.
    assertEquals(8, all.getCount());
    assertEquals("60", text(a, R.id.text_score));
    checkBox(picked, 0).performClick();
    assertEquals(0, picked.getCount());
    assertEquals("0", text(a, R.id.text_score));
    assertEquals(Colors.WHITE, ((TextView) a.findViewById(R.id.text_score)).getCurrentTextColor());
    // Picks replace the lists' cursors, and the screen keeps managing only the ones in use.
    int managed = shadowOf(a).getManagedCursors().size();
    clickRow(all, 0);
    checkBox(all, 0).performClick();
    // Two more picks leave the count unchanged, so each old cursor is released as its replacement
    // is managed.
    assertEquals(managed, shadowOf(a).getManagedCursors().size());
  }

  @Test
  public void scoreTiersAndLevelForty() {
    MagicPropertyActivity a = openTorso();
    ListView all = list(a, R.id.list_magic_property);
    TextView score = (TextView) a.findViewById(R.id.text_score);
    // Each triple is the level picked, the expected total and its colour. Level 40 gives 20
    // (white), 10 adds 60 to make 80 (blue), another 10 makes 140 (rare), 50 adds 12 to make 152,
    // 40 adds 20 to make 172, and 20 adds 30 to make 202 (legendary).
    int[][] picks = {{40, 20, Colors.WHITE}, {10, 80, Colors.BLUE}, {10, 140, Colors.RARE},
        {50, 152, Colors.RARE}, {40, 172, Colors.RARE}, {20, 202, Colors.LEGENDARY}};
    for (int[] pick : picks) {
      clickRow(all, rowOfLevel(all, pick[0]));
      assertEquals(String.valueOf(pick[1]), score.getText().toString());
      assertEquals(pick[2], score.getCurrentTextColor());
    }
  }

  @Test
  public void professionChangeIsStoredAndFollowed() {
    MagicPropertyActivity a = openTorso();
    // Makes one pick first, so the 0 score below shows that a profession change clears the picks.
    clickRow(list(a, R.id.list_magic_property), 0);
    select((Spinner) a.findViewById(R.id.spinner_titlebar_profession), 2);
    assertEquals("0", text(a, R.id.text_score));
    // Spinner position 2 is stored as profession type 3, and the equipment list and the i3 image
    // follow that type.
    assertEquals(3, D3DB.getInstance(a).getProfessionType());
    assertEquals(2, ((Spinner) a.findViewById(R.id.spinner_equipment)).getCount());
    assertEquals(R.drawable.i3_1201, image(a));
    back(a);
    assertEquals("Demon Hunter", shown(main, R.id.spinner_titlebar_profession));
  }

  @Test
  public void professionChosenOnMainScreenIsStored() {
    // The profession is chosen on the main screen before the property screen opens, to show that
    // the new screen reads the stored choice.
    select((Spinner) main.findViewById(R.id.spinner_titlebar_profession), 4);
    MagicPropertyActivity a = openTorso();
    assertEquals("Wizard", shown(a, R.id.spinner_titlebar_profession));
    assertEquals(R.drawable.i5_1201, image(a));
  }

  @Test
  public void languageChangeSwitchesNames() {
    MagicPropertyActivity a = openTorso();
    ListView all = list(a, R.id.list_magic_property);
    clickRow(all, rowOfLevel(all, 20));
    // Language position 2 is Traditional Chinese, as MainScreenTest shows, and it renames the
    // part, the equipment, the profession and the property rows.
    select((Spinner) a.findViewById(R.id.spinner_titlebar_lang), 2);
    assertEquals("軀幹", shown(a, R.id.spinner_part));
    assertEquals("胸甲", shown(a, R.id.spinner_equipment));
    assertEquals("野蠻人", shown(a, R.id.spinner_titlebar_profession));
    String name = checkBox(all, 0).getText().toString();
    assertTrue(name, name.startsWith("智力"));
    clickRow(all, rowOfLevel(all, 10));
    // The pick made before the switch and the one made after it both stay, and together they give
    // 30 + 60 = 90.
    assertEquals(2, list(a, R.id.list_selected_magic_property).getCount());
    assertEquals("90", text(a, R.id.text_score));
    back(a);
    assertEquals("Traditional Chinese", shown(main, R.id.spinner_titlebar_lang));
    assertEquals("野蠻人", shown(main, R.id.spinner_titlebar_profession));
  }
}
