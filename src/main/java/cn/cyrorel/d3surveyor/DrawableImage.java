/*
 * Pairs a drawable resource field name with its id, filled by D3DB.loadDrawableIds.
 */
package cn.cyrorel.d3surveyor;

class DrawableImage {
	String filename;
	int drawable_id;
}
