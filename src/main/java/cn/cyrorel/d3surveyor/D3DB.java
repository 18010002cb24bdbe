/*
 * Serves the app's read-only game data from one shared SQLite database, kept as a process-wide
 * singleton created by getInstance. Lookup lists for professions, level types, equipment parts,
 * equipment subtypes and magic properties are held as open cursors, which the refresh methods
 * close and requery. The selected profession, part and equipment type are plain fields that the
 * queries read when they run, so callers must set them before querying or refreshing. The language
 * setting picks which name column ("english", "chinese", "chinesetw") adapters and name lookups
 * read from those cursors.
 */
package cn.cyrorel.d3surveyor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.SimpleCursorAdapter;

import cn.cyrorel.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class D3DB {
	public enum Lang {
		EN,
		ZH_CN,
		ZH_TW
	};

	/**
	 * Static so getAppContext can return it; every getInstance call overwrites it, but the
	 * database helper keeps the context it was given when the instance was built.
	 */
	private static Context m_context = null;
	private static D3DB m_Instance = null;
	private D3SurveyorDBHelper  mDBHelper;
	private SQLiteDatabase mDB;

	private Lang m_lang = Lang.EN;
	
	private ArrayList<DrawableImage> m_drawables = new ArrayList<DrawableImage>();

	private ArrayList<HashMap<String, String>> m_Langs = null;

	/**
	 * Public lookup cursors, replaced as a whole by the matching refresh method; a reference held
	 * elsewhere goes stale (closed) after the next refresh.
	 */
	public Cursor m_pTypeCursor = null;
	public Cursor m_epTypeCursor = null;
	public Cursor m_eTypeCursor = null;
	public Cursor m_mTypeCursor = null;
	public Cursor m_lTypeCursor = null;
	/**
	 * Selection state used by selectSubEquipType, selectPropertyLevel,
	 * selectSelectedPropertyLevel, selectBaseProperty and getItemDrawableId; all start at 0.
	 */
	private int m_currentPType = 0;
	private int m_currentEPType = 0;
	private int m_currentEType = 0;

	/**
	 * Opens the database and loads drawable ids first, because refreshDataByLanguage immediately
	 * queries through mDB.
	 */
	private D3DB() {
		init();
		refreshDataByLanguage(Lang.EN);
	}
	
	public Lang getLang(){
		return m_lang;
	}
	
	/**
	 * The setters only store the value; nothing is requeried, so call refreshEquipType afterwards
	 * for m_eTypeCursor to match the new profession or part.
	 */
	public void   setProfessionType(int pType)
	{
		m_currentPType = pType;
	}		
	public int    getProfessionType()   { return m_currentPType; }

	public void   setEquipmentType(int eType)
	{
		m_currentEType = eType;		
	}		
	public int    getEquipmentType()	{ return m_currentEType; }

	public void   setPartType(int epType)
	{
		m_currentEPType = epType;		
	}		
	public int    getPartType()	{ return m_currentEPType; }
	
	/**
	 * Maps profession 1 to bit 1, 2 to bit 2, 3 to bit 4, and so on; pType 0 gives 1<<-1, which
	 * Java evaluates as 1<<31.
	 */
	private int getProfessionFlag(int pType)
	{
		return (1<<(pType-1));
	}
	
	public int getDefaultPType(){
		return 1;
	}

	public int getDefaultPartType(){
		return 1000;
	}
	
	public static D3DB getInstance(Context context) {
		m_context = context;
        
		if (m_Instance == null) {	       
			Log.i("new instance of D3DB");
			m_Instance = new D3DB();
		}
		
        return m_Instance;
    }

	/**
	 * Closes the current instance's database, then drops the singleton so getInstance builds a
	 * fresh one with a new helper and cursors.
	 */
	public static D3DB getNewInstance(Context context) {
		if (m_Instance != null) {
			m_Instance.getDBHelper().getReadableDatabase().close();
			m_Instance = null;
		}
		return getInstance(context);
	}

	public static Context getAppContext() {
		return m_context;
	}

	private void init() {
		mDBHelper = new D3SurveyorDBHelper(m_context);
		mDB = mDBHelper.getReadableDatabase();
		loadDrawableIds();
	}
	
	/**
	 * Reflects over the public static int fields of R.drawable; getInt ignores its object argument
	 * for static fields, so each field yields its resource id.
	 */
	private void loadDrawableIds() {
		Class<R.drawable> drawableClass = R.drawable.class;
		Field[] fields = drawableClass.getFields();

		for (Field f : fields) {
			try {
				DrawableImage di = new DrawableImage();
				di.filename = f.getName();
				di.drawable_id = f.getInt(f);
				m_drawables.add(di);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the name "i<profession>_<equipment>", e.g. profession 2 and equipment 1003 give
	 * "i2_1003", and scans the loaded list linearly; returns 0 when no drawable has that name.
	 */
	public int getItemDrawableId()	{
		String f_name = "i" + String.valueOf(m_currentPType)+"_"+String.valueOf(m_currentEType);
	 
		for (DrawableImage di : m_drawables) {
			if(di.filename.equals(f_name))
				return di.drawable_id;
		}
		
		return 0;
	}

	/**
	 * Binds the name column for the current language to text1 of the given layout; any language
	 * other than the two Chinese variants falls back to "english".
	 */
	public SimpleCursorAdapter cursorToAdapter(Cursor cursor, int layout) {
		SimpleCursorAdapter adapter = null;

		if (m_lang == Lang.ZH_TW) {
			adapter = new SimpleCursorAdapter(m_context, 
					  layout,
					  cursor,
					  new String[] { "chinesetw" },
					  new int[] { android.R.id.text1 });
		} else if (m_lang == Lang.ZH_CN) {
			adapter = new SimpleCursorAdapter(m_context, 
					  layout,
					  cursor,
					  new String[] { "chinese" },
					  new int[] { android.R.id.text1 });
		} else {
			adapter = new SimpleCursorAdapter(m_context, layout, cursor,
					new String[] { "english" },
					new int[] { android.R.id.text1 });
		}

		adapter.setDropDownViewResource(R.layout.spinner_dropdown);

		return adapter;
	}

	public int getCursorType(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("type"));
	}

	public String getCursorName(Cursor cursor) {
		if (m_lang == Lang.ZH_TW)
			return cursor.getString(cursor.getColumnIndex("chinesetw"));
		else if (m_lang == Lang.ZH_CN)
			return cursor.getString(cursor.getColumnIndex("chinese"));
		else
			return cursor.getString(cursor.getColumnIndex("english"));
	}
	
	/**
	 * Walks the whole cursor from the first row and returns the name of the first row whose type
	 * matches; an empty cursor or no match yields the string "Error". Moves the cursor's position
	 * as a side effect.
	 */
	public String getNameByType(Cursor cursor, int type){
		if (!cursor.moveToFirst())
			return "Error";
		
		do{
			if (getCursorType(cursor) == type)
				return getCursorName(cursor);
		}while(cursor.moveToNext());
		
		return "Error";
	}
	
	/**
	 * Relies on m_mTypeCursor having been loaded by refreshMagicType (the constructor does this);
	 * true only when the matching row's "percentage" column is exactly 1.
	 */
	public boolean isMagicPercentage(int type)
	{
		if (!m_mTypeCursor.moveToFirst())
			return false;

		do
		{
			if (getCursorType(m_mTypeCursor) == type)
			{
				int percentage = m_mTypeCursor.getInt(m_mTypeCursor.getColumnIndex("percentage"));
				if(percentage == 1)
					return true;
				else
					return false;
			}
			
		} while(m_mTypeCursor.moveToNext());
		
		return false;
	}	

	public void refreshProfession()	{
		if (m_pTypeCursor != null)
			m_pTypeCursor.close();		
		m_pTypeCursor = selectAllProfession();
	}

	public void refreshLevelType() {
		if (m_lTypeCursor != null)
			m_lTypeCursor.close();		
		m_lTypeCursor = selectAllLevelType();
	}

	public void refreshEquipType() {		
		if (m_epTypeCursor != null)
			m_epTypeCursor.close();
		m_epTypeCursor = selectEquipPartType();
		
		if (m_eTypeCursor != null)
			m_eTypeCursor.close();		
		m_eTypeCursor = selectSubEquipType();
	}
	
	public void refreshMagicType()	{
		if (m_mTypeCursor != null)
			m_mTypeCursor.close();	
		m_mTypeCursor = selectAllMagicType();
	}

	/**
	 * Sets the language before requerying, and requeries all four cursor groups, so adapters built
	 * afterwards read the new name column.
	 */
	public void refreshDataByLanguage(Lang lang) {
		Log.i("lang=" + lang);

		m_lang = lang;		

		refreshProfession();
		refreshLevelType();
		refreshEquipType();
		refreshMagicType();
	}

	/**
	 * Every query aliases rowid to _id because SimpleCursorAdapter requires an _id column.
	 */
	public Cursor selectAllProfession() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_profession");

		return query.query(mDB, new String[] { "rowid as _id", "*" }, "type<>0", null, null, null, null);
	}

	public Cursor selectAllLevelType() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_level_type");

		return query.query(mDB, new String[] { "rowid as _id", "*" }, null, null, null, null, null);
	}

	public Cursor selectEquipPartType() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_equipment_type");

		// Part rows are whole hundreds from 400 up, e.g. 400, 500, 1000.
		return query.query(mDB, new String[] { "rowid as _id", "*" }, "d3_equipment_type.type%100=0 AND d3_equipment_type.type>=400", null, null, null, null);
	}
	
	public Cursor selectSubEquipType() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_equipment_type");		
		
		int flag = getProfessionFlag(m_currentPType);
		// Keeps subtypes in the same hundred as the selected part whose p_types bitmask contains
		// the profession's bit, e.g. part 1000 and profession 3 (flag 4) match type 1001 to 1099
		// with p_types&4=4. SQLite integer division makes 1000/100 equal 10.
		return query.query(mDB, new String[] { "rowid as _id", "*" }, "d3_equipment_type.type%100<>0 AND d3_equipment_type.type/100=" + m_currentEPType + "/100 AND d3_equipment_type.p_types&" + flag + "=" + flag, null, null, null, null);
	}
	
	public Cursor selectAllSubEquipType() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_equipment_type");		
		
		return query.query(mDB, new String[] { "rowid as _id", "*" }, "d3_equipment_type.type%100<>0", null, null, null, null);
	}
	
	public Cursor selectAllMagicType() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_magic_property");

		return query.query(mDB, new String[] { "rowid as _id", "*" }, null, null, null, null, null);
	}
	
	/**
	 * The appended clauses exclude every already selected rowid, ANDed together;
	 * SQLiteQueryBuilder wraps them in parentheses and ANDs them with the selection, so an empty
	 * list leaves only the main filter. Rows join property levels to equipment values on m_type
	 * and e_type, skip m_type 5 to 9, and are ordered by level.
	 */
	public Cursor selectPropertyLevel(ArrayList<Long> selectedList) {
	
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_property_level, d3_equipment_value");

		Log.i("selected: " + selectedList.toString());
		for(int i=0;i<selectedList.size();i++){
			if (i > 0)
				query.appendWhere(" AND ");
			query.appendWhere("d3_property_level.rowid<>" + String.valueOf(selectedList.get(i)));
		}

		Cursor cursor = query.query(mDB, new String[] { "d3_property_level.rowid as _id", "d3_property_level.m_type as m_type", "d3_property_level.level as l_type", "d3_equipment_value.minvalue as minvalue", "d3_equipment_value.maxvalue as maxvalue" }, "d3_property_level.e_type=" + m_currentEType + " AND d3_property_level.p_type=" + m_currentPType + " AND (d3_property_level.m_type<5 OR d3_property_level.m_type>9) AND d3_property_level.m_type=d3_equipment_value.m_type AND d3_property_level.e_type=d3_equipment_value.e_type", null, null, null, "d3_property_level.level");

		return cursor;
	}	

	/**
	 * Starts the appended clause with "0=1" so each id can be ORed on; an empty list therefore
	 * returns no rows, and otherwise only the listed rowids that also pass the same filter as
	 * selectPropertyLevel.
	 */
	public Cursor selectSelectedPropertyLevel(ArrayList<Long> selectedList) {
		
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_property_level, d3_equipment_value");

		Log.i("selected: " + selectedList.toString());
		query.appendWhere("0=1 ");
		for(int i=0;i<selectedList.size();i++){
			query.appendWhere(" OR d3_property_level.rowid=" + String.valueOf(selectedList.get(i)));
		}

		Cursor cursor = query.query(mDB, new String[] { "d3_property_level.rowid as _id", "d3_property_level.m_type as m_type", "d3_property_level.level as l_type", "d3_equipment_value.minvalue as minvalue", "d3_equipment_value.maxvalue as maxvalue" }, "d3_property_level.e_type=" + m_currentEType + " AND d3_property_level.p_type=" + m_currentPType + " AND (d3_property_level.m_type<5 OR d3_property_level.m_type>9) AND d3_property_level.m_type=d3_equipment_value.m_type AND d3_property_level.e_type=d3_equipment_value.e_type", null, null, null, "d3_property_level.level");

		return cursor;
	}

	
	/**
	 * Takes only m_type 5, 8 and 9 for the current equipment type, the values that
	 * selectPropertyLevel leaves out apart from 6 and 7.
	 */
	public Cursor selectBaseProperty() {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("d3_equipment_value");

		Cursor cursor = query.query(mDB, new String[] { "d3_equipment_value.m_type as m_type", "d3_equipment_value.minvalue as minvalue", "d3_equipment_value.maxvalue as maxvalue" }, "d3_equipment_value.e_type=" + m_currentEType + " AND (d3_equipment_value.m_type==5 OR d3_equipment_value.m_type==8 OR d3_equipment_value.m_type==9)", null, null, null, null);

		return cursor;
	}
	
	/**
	 * Built once and cached; each entry maps "name" to the localized label and "lang" to the enum
	 * constant's name, e.g. "ZH_CN", which Lang.valueOf can turn back.
	 */
	public List selectLang() {
		if (m_Langs == null) {
			m_Langs = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", m_context.getString(R.string.lang_en));
			map.put("lang", Lang.EN.toString());
			m_Langs.add(map);
			
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("name", m_context.getString(R.string.lang_zh_cn));
			map1.put("lang",Lang.ZH_CN.toString());
			m_Langs.add(map1);

			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("name",m_context.getString(R.string.lang_zh_tw));
			map2.put("lang", Lang.ZH_TW.toString());
			m_Langs.add(map2);
		} 
		
		return m_Langs;
	}

	public D3SurveyorDBHelper getDBHelper(){
		return mDBHelper;
	}
}
