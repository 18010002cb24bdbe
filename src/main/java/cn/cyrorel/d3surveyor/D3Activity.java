/*
 * Base for screens that share a custom title bar with a back button, a profession spinner and a
 * language spinner. Subclasses call onCreate(Bundle, int) with their layout. That call installs
 * the title bar and binds both spinners to data from the D3DB singleton. Selections pass through
 * onItemSelected. A profession change goes to a MagicPropertyFragment when one is shown, or is
 * otherwise stored in the database. A language change reloads the database data, rebuilds the
 * profession list and tells the fragment. onResume re-selects the spinner entries that match the
 * stored state. The options menu sends feedback mail, shows version info or re-copies the
 * database.
 */
package cn.cyrorel.d3surveyor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import cn.cyrorel.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class D3Activity extends FragmentActivity implements
    View.OnClickListener, AdapterView.OnItemSelectedListener {
  /**
   * This stays null when the package lookup fails; the about dialog then shows a placeholder
   * version.
   */
  protected PackageInfo m_PackageInfo;
  protected Button m_Back;
  protected Spinner m_Profession;
  protected Spinner m_Setting;
  protected D3DB m_DB;

  // Initial selection callbacks of the spinners are skipped
  private int m_SpinnerCount = 2;

  /**
   * This counts the selection callbacks skipped so far. The shown code never resets it, so after
   * two skips every later selection is acted on.
   */
  private int m_SelectCount = 0;

  /**
   * This overload is not the framework's onCreate, so each subclass must call it explicitly from
   * its own onCreate.
   */
  protected void onCreate(Bundle savedInstanceState, int layoutID) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, and setFeatureInt must come after it,
    // or the custom title is not applied.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(layoutID);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.titlebar_fragment);

    try {
      m_PackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      m_PackageInfo = null;
      Log.wtf("Cannot get package info:\n" + e.toString());
    }

    m_Profession = (Spinner) findViewById(R.id.spinner_titlebar_profession);
    m_Back = (Button) findViewById(R.id.btn_titlebar_back);
    m_Setting = (Spinner) findViewById(R.id.spinner_titlebar_lang);

    m_DB = D3DB.getInstance(D3Activity.this);

    m_Profession.setAdapter(m_DB.cursorToAdapter(m_DB.m_pTypeCursor,
        R.layout.profession_spinner));

    // Each map from selectLang shows its "name" entry in text1. Its "lang" entry is read back when
    // a language is selected.
    SimpleAdapter adapter = new SimpleAdapter(this, m_DB.selectLang(),
        R.layout.profession_spinner, new String[] { "name" },
        new int[] { android.R.id.text1 });
    adapter.setDropDownViewResource(R.layout.spinner_dropdown);
    m_Setting.setAdapter(adapter);

    m_Back.setOnClickListener(this);
    m_Profession.setOnItemSelectedListener(this);
    m_Setting.setOnItemSelectedListener(this);

    // A stored profession type of 0 is treated as "none chosen yet" and replaced by the database
    // default.
    if (m_DB.getProfessionType() == 0) {
      m_DB.setProfessionType(m_DB.getDefaultPType());
    }
  }

  @Override
  public void onClick(View v) {
    Log.i("titlebar clicked=" + v.getId());

    switch (v.getId()) {
      case R.id.btn_titlebar_back:
        finish();
      default:
        break;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
    // The first two callbacks, for example from the adapters being set on the two spinners, are
    // skipped. The count goes 0 to 1 to 2, and the third call proceeds.
    if (m_SelectCount < m_SpinnerCount) {
      ++m_SelectCount;
      Log.i("select count=" + m_SelectCount);
      return;
    }
    Fragment mMPFragment = getSupportFragmentManager().findFragmentById(
        R.id.fragment_magic_property);
    switch (parent.getId()) {
      case R.id.spinner_titlebar_profession: {
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        int pType = m_DB.getCursorType(c);
        // Reselecting the stored profession, as updateProfession does, leaves the type unchanged
        // and so triggers nothing here.
        if (m_DB.getProfessionType() != pType) {
          // When the fragment is present, it receives the new type, and this method does not store
          // the type itself.
          if (mMPFragment != null) {
            ((MagicPropertyFragment) mMPFragment).onChangeProfession(pType);
          } else {
            m_DB.setProfessionType(pType);
          }
          Log.i("new profession=" + m_DB.getProfessionType());
        }
        break;
      }
      case R.id.spinner_titlebar_lang: {
        @SuppressWarnings("unchecked")
        Map<String, String> m = (Map<String, String>) parent
            .getItemAtPosition(position);
        // The "lang" value must equal a D3DB.Lang constant name, or valueOf throws
        // IllegalArgumentException.
        m_DB.refreshDataByLanguage(D3DB.Lang.valueOf(m.get("lang")));

        // Profession names depend on the language, so the adapter is rebuilt from the refreshed
        // cursor. The stored profession is then re-selected, because the new adapter starts at
        // position 0.
        m_Profession.setAdapter(m_DB.cursorToAdapter(m_DB.m_pTypeCursor,
            R.layout.profession_spinner));
        updateProfession();

        if (mMPFragment != null) {
          ((MagicPropertyFragment) mMPFragment).updateLang();
        }
      }
      default:
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
    // There are no request for us to do anything here.
  }

  private void updateProfession() {
    // This is a linear search for the entry whose type equals the stored one; if none matches, the
    // selection stays as it is.
    for (int i = 0; i < m_Profession.getCount(); ++i) {
      Cursor value = (Cursor) m_Profession.getItemAtPosition(i);
      if (m_DB.getProfessionType() == m_DB.getCursorType(value)) {
        m_Profession.setSelection(i, true);
        break;
      }
    }
  }

  private void updateSetting() {
    for (int i = 0; i < m_Setting.getCount(); ++i) {
      @SuppressWarnings("unchecked")
      HashMap<String, String> value = (HashMap<String, String>) m_Setting
          .getItemAtPosition(i);
      // The stored language is compared with each entry's "lang" value, converted to the enum,
      // until one matches.
      if (m_DB.getLang() == D3DB.Lang.valueOf(value.get("lang"))) {
        m_Setting.setSelection(i, true);
        break;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i("resume profession=" + m_DB.getProfessionType());
    // This re-syncs both spinners with the database state, which may have changed while another
    // screen was in front.
    updateProfession();
    updateSetting();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.menu_feedback:
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String title = String.format(getString(R.string.feedback_title),
            getString(R.string.app_name), m_PackageInfo.versionName);

        // The message/rfc822 type limits the chooser to apps that handle mail.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            "dev.one@mail.example", "dev.two@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        return true;
      case R.id.menu_about:
        String app_version = String.format("%s v%s",
            getString(R.string.app_name),
            (m_PackageInfo == null) ? "unkown" : m_PackageInfo.versionName);
        // The version shown is SQLite's user version of the opened database.
        String db_version = String.format(getString(R.string.db_version),
            m_DB.getDBHelper().getReadableDatabase().getVersion());
        String author_info = getString(R.string.author_info);
        AlertDialog.Builder about = new AlertDialog.Builder(this);
        about.setTitle(getString(R.string.about))
            .setMessage(app_version + "\n" + db_version + "\n\n" + author_info)
            .setPositiveButton(getString(R.string.close), null)
            .setIcon(R.drawable.ic_launcher).show();
        return true;
      case R.id.menu_fixdb:
        String fixdb_msg;
        // copyDatabase reports success as a boolean, and the dialog text is chosen from it.
        if (m_DB.getDBHelper().copyDatabase())
          fixdb_msg = getString(R.string.fixdb_success);
        else
          fixdb_msg = getString(R.string.fixdb_failed);

        new AlertDialog.Builder(this).setTitle(getString(R.string.info))
            .setMessage(fixdb_msg)
            .setPositiveButton(getString(R.string.close), null).show();

        return true;
      default:
        // Items not handled here are left to the default menu handling.
        return super.onOptionsItemSelected(item);
    }
  }

}
