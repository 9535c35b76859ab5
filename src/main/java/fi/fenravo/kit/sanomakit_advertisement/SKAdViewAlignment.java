/*
 * Maps each of nine banner positions to Android Gravity flags, pairing one vertical and one
 * horizontal flag; getGravity returns the combined int.
 */
package fi.fenravo.kit.sanomakit_advertisement;

import android.view.Gravity;

/**
 * Enum defining possible alignments that should be
 * used for banner view.
 */
public enum SKAdViewAlignment {
	/**
	 * START and END follow the layout direction, so the LEFT and RIGHT positions swap sides in
	 * right-to-left layouts.
	 */
	TOP_LEFT(Gravity.TOP | Gravity.START),
	TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
	TOP_RIGHT(Gravity.TOP | Gravity.END),
	CENTER_LEFT(Gravity.CENTER_VERTICAL | Gravity.START),
	CENTER(Gravity.CENTER),
	CENTER_RIGHT(Gravity.CENTER_VERTICAL | Gravity.END),
	BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START),
	BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
	BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END);

	private int gravity;

	private SKAdViewAlignment(int gravity){
		this.gravity = gravity;
	}

	public int getGravity(){
		return gravity;
	}
}
