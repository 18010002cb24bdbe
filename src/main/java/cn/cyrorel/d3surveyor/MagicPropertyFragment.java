/*
 * Lets the user choose an equipment part and type from two spinners and pick magic properties from
 * a list, then shows a score and a base property line for the choice. The profession, part and
 * equipment types live in the shared D3DB instance, and the spinners mirror them. Each onChange
 * method writes mDB first, clears the picks, then refreshes the equipment spinner, the item image
 * and the lists, in that order. Picks are two lists that grow and shrink together: the ids drive
 * the queries that split properties into available and selected rows, and the levels drive the
 * score.
 */
package cn.cyrorel.d3surveyor;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.cyrorel.util.Log;

import java.util.ArrayList;

public class MagicPropertyFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/**
	 * Row ids of picked properties. Each pick adds one id here and one level to
	 * mSelectedLevelList, and each unpick removes one of each.
	 */
	private ArrayList<Long> mSelectedPropertyList = new ArrayList<Long>();
	private ArrayList<Integer> mSelectedLevelList = new ArrayList<Integer>();
	/**
	 * How many startup selection callbacks onItemSelected ignores, one per spinner. m_SelectCount
	 * counts up to this value and then stops, so every later callback is handled.
	 */
	private int m_SpinnerCount = 2;
	private int m_SelectCount = 0;
	private D3DB mDB;

	private Spinner mSpinnerPart;
	private Spinner mSpinnerEquip;
	private ImageView mItemImage;
	private ListView mListMagicProperty;
	private ListView mListSelectedMagicProperty;
	private ColorCursorAdapter mAdapter = null;
	private ColorCursorAdapter mSelectedAdapter = null;
	
	private EquipScore m_score = new EquipScore();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mDB holds the profession, part and equipment types that every refresh below reads and
		// writes.
		mDB = D3DB.getInstance(getActivity());
		
		mSpinnerPart = (Spinner) getActivity().findViewById(R.id.spinner_part);
		mSpinnerEquip = (Spinner) getActivity().findViewById(
				R.id.spinner_equipment);
		mSpinnerPart.setAdapter(mDB.cursorToAdapter(mDB.m_epTypeCursor, R.layout.part_spinner));

		mSpinnerPart.setOnItemSelectedListener(this);
		mSpinnerEquip.setOnItemSelectedListener(this);

		mItemImage = (ImageView) getActivity().findViewById(R.id.image_item);
		mListSelectedMagicProperty = (ListView) getActivity().findViewById(
				R.id.list_selected_magic_property);
		mListMagicProperty = (ListView) getActivity().findViewById(
				R.id.list_magic_property);

		mListSelectedMagicProperty.setOnItemClickListener(this);
		mListMagicProperty.setOnItemClickListener(this);

		// updatePartSpinner may replace a zero part type with the default, so it runs before the
		// equipment spinner is refilled and before the image and lists are built.
		updatePartSpinner();
		setUpdateEquipmentSpinner();
		updateItemImage();
		rebuildPropertyList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.magicproperty_fragment, container,
				false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The first selections come from the initial spinner setup and are skipped
		if (m_SelectCount < m_SpinnerCount) {
			m_SelectCount++;
			Log.i("select count=" + m_SelectCount);
		} else {
			Log.i("eptype=" + mDB.getPartType() + ",etype=" + mDB.getEquipmentType()
					+"," + "ptype=" + mDB.getProfessionType());
			switch (parent.getId()) {
			case R.id.spinner_part:
				Cursor e = (Cursor) parent.getItemAtPosition(position);
				// The spinner's cursor adapter returns the row cursor as its item, and
				// getCursorType reads the type from that row.
				int epType = mDB.getCursorType(e);
				// Programmatic setSelection calls and new adapters pick the stored type, so this
				// check keeps them from running the change again or clearing the picks.
				if (mDB.getPartType() != epType) {
					onChangePart(epType);
				}
				break;
			case R.id.spinner_equipment:
				e = (Cursor) parent.getItemAtPosition(position);
				int eType = mDB.getCursorType(e);
				if (mDB.getEquipmentType() != eType) {
					onChangeEquipment(eType);
				}
				break;
			}
		}
	}

	/**
	 * Refreshes the spinners, image and lists from the types already in mDB without clearing the
	 * picks, unlike the onChange methods.
	 */
	private void updateUI() {
		Log.i("eptype=" + mDB.getPartType() + ",etype=" + mDB.getEquipmentType()
				+ "," + "ptype=" + mDB.getProfessionType());

		updatePartSpinner();
		updateEquipmentSpinner();
		updateItemImage();
		rebuildPropertyList();
	}
	
	/**
	 * New adapters reset each spinner to its first row, so the stored part and equipment types are
	 * selected again afterwards. The picks are kept and the lists are rebuilt.
	 */
	public void updateLang() {
		mSpinnerPart.setAdapter(mDB.cursorToAdapter(mDB.m_epTypeCursor, R.layout.part_spinner));
		mSpinnerEquip.setAdapter(mDB.cursorToAdapter(mDB.m_eTypeCursor, R.layout.equip_spinner));
		
		updatePartSpinner();
		updateEquipmentSpinner();
		rebuildPropertyList();
	}

	public void onChangeProfession(int pType) {
		mDB.setProfessionType(pType);
		// Each change clears the picks, which are rows of the old profession, part or equipment.
		mSelectedPropertyList.clear();
		mSelectedLevelList.clear();
		// A zero part type means no part is chosen yet, and updatePartSpinner then stores the
		// default part.
		if (mDB.getPartType() == 0) {
			updatePartSpinner();
		}
		setUpdateEquipmentSpinner();
		updateItemImage();
		rebuildPropertyList();
	}

	public void onChangePart(int epType) {
		mDB.setPartType(epType);
		mSelectedPropertyList.clear();
		mSelectedLevelList.clear();
		setUpdateEquipmentSpinner();
		updateItemImage();
		rebuildPropertyList();
	}

	public void onChangeEquipment(int eType) {
		mDB.setEquipmentType(eType);
		mSelectedPropertyList.clear();
		mSelectedLevelList.clear();

		updateItemImage();
		rebuildPropertyList();
	}

	/**
	 * Redraws both property lists, the score and the base property line. The pick handlers call
	 * only the first two.
	 */
	private void rebuildPropertyList() {
		updatePropertyList();
		updateScore();
		updateBaseProperty();
	}
	
	/**
	 * Selects the row whose type column equals the stored part type. If no row matches, the
	 * current selection is left as it is.
	 */
	private void updatePartSpinner() {
		Log.i("in update part spinner, part=" + mDB.getPartType());
		if (mDB.getPartType() == 0) {
			mDB.setPartType(mDB.getDefaultPartType());
		}
		Cursor value = null;
		for (int i = 0; i < mSpinnerPart.getCount(); i++) {
			value = (Cursor) mSpinnerPart.getItemAtPosition(i);
			if (mDB.getPartType() == value.getInt(value
					.getColumnIndex("type"))) {
				Log.i("in update part spinner, select = " + i);
				// With animate set to true this may fire onItemSelected, whose type check then
				// sees no change.
				mSpinnerPart.setSelection(i, true);
				break;
			}
		}
		Log.i("selected=" + mSpinnerPart.getSelectedItemPosition());
	}

	private void updateEquipmentSpinner() {
		Log.i("equip=" + mDB.getEquipmentType());
		Cursor value = null;
		for (int i = 0; i < mSpinnerEquip.getCount(); i++) {
			value = (Cursor) mSpinnerEquip.getItemAtPosition(i);
			if (mDB.getEquipmentType() == value.getInt(value
					.getColumnIndex("type"))) {
				Log.i("select " + i);
				mSpinnerEquip.setSelection(i, true);
				break;
			}
		}

	}

	/**
	 * Refills the equipment spinner from selectSubEquipType and stores the first row's type as the
	 * equipment type; with zero rows, the part type is stored instead. Example: rows of types 7
	 * and 9 give equipment type 7, selected at position 0.
	 */
	private void setUpdateEquipmentSpinner() {
		Cursor c = mDB.selectSubEquipType();
		getActivity().startManagingCursor(c);
		Log.i("count=" + c.getCount());
		mSpinnerEquip.setAdapter(mDB.cursorToAdapter(c, R.layout.equip_spinner));

		Cursor value = null;

		if (mSpinnerEquip.getCount() >= 1) {
			value = (Cursor) mSpinnerEquip.getItemAtPosition(0);
			mDB.setEquipmentType(value.getInt(value.getColumnIndex("type")));
			updateEquipmentSpinner();
		} else {
			mDB.setEquipmentType(mDB.getPartType());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Cursor adapter shared by both property lists. It tells the lists apart by the parent
	 * ListView id, tints each row by level and wires the checkbox to add or remove a pick.
	 */
	private class ColorCursorAdapter extends SimpleCursorAdapter {

		public ColorCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final Cursor c = this.getCursor();
			// All rows share the adapter's cursor, so it is moved to this row before its columns
			// are read.
			c.moveToPosition(position);
			final int id = c.getInt(c.getColumnIndex("_id"));
			final int viewId = parent.getId();
			final int level = c.getInt(c.getColumnIndex("l_type"));
			final int m_type = c.getInt(c.getColumnIndex("m_type"));
			final String maxvalue = c.getString(c.getColumnIndex("maxvalue"));
			TextView rangeText = (TextView) view.findViewById(R.id.text_magic_range);
			TextView levelText = (TextView) view.findViewById(R.id.text_magic_level);
			CheckBox nameCheck = (CheckBox) view.findViewById(R.id.check_magic_name);
			switch (viewId) {
			case R.id.list_selected_magic_property:
				// Rows in the selected list show checked and rows in the full list show unchecked,
				// so toggling the box is what moves a row between the lists.
				nameCheck.setChecked(true);
				break;
			case R.id.list_magic_property:
				nameCheck.setChecked(false);
				break;
			}
			String maxText;
			if (mDB.isMagicPercentage(m_type)) {
				maxText = " (max: " + maxvalue + "%)";
			} else {
				maxText = " (max: " + maxvalue + ")";
			}
			
			nameCheck.setText(mDB.getNameByType(mDB.m_mTypeCursor, m_type) + maxText);
			rangeText.setText("");
			levelText.setText("");
			rangeText.setTextColor(Colors.WHITE);

			// Lower level values get the higher colours: 10 or less, zero included, legendary; 11
			// to 20 rare; 21 to 30 blue; 31 to 40 light blue; above 40 gray. For example, level 25
			// is blue.
			if (level <= 10) {
				nameCheck.setTextColor(Colors.LEGENDARY);
				rangeText.setTextColor(Colors.LEGENDARY);
			} else if (level <= 20) {
				nameCheck.setTextColor(Colors.RARE);
				rangeText.setTextColor(Colors.RARE);
			} else if (level <= 30) {
				nameCheck.setTextColor(Colors.BLUE);
				rangeText.setTextColor(Colors.BLUE);
			} else if (level <= 40) {
				nameCheck.setTextColor(Colors.LIGHTBLUE);
				rangeText.setTextColor(Colors.LIGHTBLUE);
			} else {
				nameCheck.setTextColor(Colors.GRAY);
				rangeText.setTextColor(Colors.GRAY);
			}

			// The listener captures this row's id, level and list id as finals, so it acts on the
			// row it was bound for.
			nameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					switch (viewId) {
					case R.id.list_selected_magic_property:
						if (!isChecked) {
							Log.i("deselect " + id);
							mSelectedPropertyList.remove(Long.valueOf(id));
							// Removes the first entry equal to this level, which may not be the
							// slot added with this id. The score depends only on which levels are
							// present and how often.
							mSelectedLevelList.remove(Integer.valueOf(level));
							// Requeries both lists with the changed picks and rescores. The base
							// property line is not redrawn.
							updatePropertyList();
							updateScore();				
						}
						break;
					case R.id.list_magic_property:
						if (isChecked) {
							Log.i("select " + id);
							mSelectedPropertyList.add(Long.valueOf(id));
							mSelectedLevelList.add(Integer.valueOf(level));
							updatePropertyList();
							updateScore();
						}
						break;
					}

				}
			});

			return view;
		}

	}

	/**
	 * Queries the available rows and the selected rows from the same pick id list. Each adapter is
	 * built on first use and has its cursor swapped after that.
	 */
	private void updatePropertyList() {
		Cursor cursor = mDB.selectPropertyLevel(mSelectedPropertyList);
		getActivity().startManagingCursor(cursor);
		Log.i("all count=" + cursor.getCount());
		if (mAdapter == null) {
			mAdapter = new ColorCursorAdapter(getActivity(),
					R.layout.propery_list_item, cursor, new String[] {
							"m_type",
							"maxvalue",
							"l_type" }, new int[] {
							R.id.check_magic_name, R.id.text_magic_range,
							R.id.text_magic_level });
			mListMagicProperty.setAdapter(mAdapter);
		} else {
			// changeCursor closes the old cursor, so the adapters are built only once and then fed
			// new cursors. The activity must stop managing the old one, or it would requery it.
			getActivity().stopManagingCursor(mAdapter.getCursor());
			mAdapter.changeCursor(cursor);
		}

		cursor = mDB.selectSelectedPropertyLevel(mSelectedPropertyList);
		getActivity().startManagingCursor(cursor);
		Log.i("selected count=" + cursor.getCount());
		if (mSelectedAdapter == null) {
			mSelectedAdapter = new ColorCursorAdapter(getActivity(),
					R.layout.propery_list_item, cursor, new String[] {
							"m_type",
							"maxvalue",
							"l_type" }, new int[] {
							R.id.check_magic_name, R.id.text_magic_range,
							R.id.text_magic_level });
			mListSelectedMagicProperty.setAdapter(mSelectedAdapter);
		} else {
			getActivity().stopManagingCursor(mSelectedAdapter.getCursor());
			mSelectedAdapter.changeCursor(cursor);
		}
	}

	private void updateItemImage() {
		int drawable_id = mDB.getItemDrawableId();
		// A zero id means there is no image for the current types, and the previous image stays
		// shown.
		if (drawable_id != 0) {
			mItemImage.setImageDrawable(getActivity().getResources().getDrawable(drawable_id));
		}
	}

	private void updateScore() {
		TextView t = (TextView) getActivity().findViewById(R.id.text_score);		
		int s = m_score.getScore();
		t.setText(String.valueOf(s));
		
		int c = m_score.getScoreColor(s);
		t.setTextColor(c);
	}

	private void updateBaseProperty() {
		Cursor c = mDB.selectBaseProperty();
		getActivity().startManagingCursor(c);
		TextView t = (TextView) getActivity().findViewById(R.id.text_baseProperty);
		int maxvalue = 0;
		if (c.getCount() != 0) {
			// Search backwards from the last row for the first positive max value
			c.moveToLast();
			do {
			    maxvalue = c.getInt(c.getColumnIndex("maxvalue"));			    
			    if (maxvalue > 0) {
			        break;
			    }
			} while (c.moveToPrevious());
			
			// If no row had a positive max, the loop stopped on the first row and the line is
			// cleared. Example: max values 0, 12, 0 from first to last stop on the middle row,
			// which is shown with its name, its min and 12.
			if (maxvalue > 0) {
			    int m_type = c.getInt(c.getColumnIndex("m_type"));
			    // Min and max are read as strings so they are shown as stored.
			    String min_value = c.getString(c.getColumnIndex("minvalue"));
			    String max_value = c.getString(c.getColumnIndex("maxvalue"));
			    String magic_name = mDB.getNameByType(mDB.m_mTypeCursor, m_type);
			    t.setText(magic_name + " (" + min_value + "-" + max_value + ")");
			} else {
			    t.setText("");
			}
		} else {
			t.setText("");
		}
	}
	
	/**
	 * Tapping a row does the same as its checkbox: in the selected list it unpicks, in the full
	 * list it picks. For a cursor adapter, id is the row's _id, the same value the checkbox path
	 * adds.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// c is the list adapter's own cursor, which updatePropertyList already manages.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		final int level = c.getInt(c
				.getColumnIndex("l_type"));
		switch (parent.getId()) {
		case R.id.list_selected_magic_property:
			Log.i("deselect " + id);
			// id is a long, so it is boxed and removed as a Long object, not by index.
			mSelectedPropertyList.remove(id);
			mSelectedLevelList.remove(Integer.valueOf(level));
			updatePropertyList();
			updateScore();
			break;
		case R.id.list_magic_property:
			Log.i("select " + id);
			mSelectedPropertyList.add(id);
			mSelectedLevelList.add(Integer.valueOf(level));
			updatePropertyList();
			updateScore();
			break;
		}
	}
	
	/**
	 * Scores the picks from their levels alone. Each pick adds 1/level, level 40 adds the same
	 * 1/30 as level 30, and the sum times 600 is truncated. Example: levels 5 and 10 give (0.2 +
	 * 0.1) × 600 = 180, shown as rare; no picks give 0, shown white.
	 */
	private class EquipScore {
	    public int getScore() {
	        float s = 0.0f;
	        float upper = 600.0f;
	        for (Integer i : mSelectedLevelList) {
	            if (i == 40) {
	                s += 0.03333333333333333;
	            } else {
	                // The 1.0 makes this a floating-point division, so level 20 adds 0.05 where
	                // integer division would add 0. A level of 0 would make s infinite, and the
	                // cast would then yield Integer.MAX_VALUE.
	                s += 1.0 / i;
	            }
	        }
	        return (int)(s * upper);
	    }
	    
	    public int getScoreColor(int score) {
	        // Thresholds from the top: 190 and up is legendary, 120 to 189 rare, 60 to 119 blue,
	        // below 60 white.
	        return score >= 190 ? Colors.LEGENDARY:score >= 120 ? Colors.RARE:score >=60 ? Colors.BLUE:Colors.WHITE;
	    }
	}
}
