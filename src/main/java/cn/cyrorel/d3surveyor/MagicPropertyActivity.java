/*
 * Supplies only the magic_property layout, handing it to D3Activity's onCreate overload that takes
 * a layout id along with the saved state.
 */
package cn.cyrorel.d3surveyor;

import android.os.Bundle;

/**
 * The magic property screen of the part that ChoosePartFragment stored in D3DB; the title bar
 * hands profession and language changes to its MagicPropertyFragment.
 */
public class MagicPropertyActivity extends D3Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.magic_property);
	}
}
