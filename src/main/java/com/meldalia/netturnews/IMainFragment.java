/*
 * Contract for supplying a SherlockFragment through getMainFragment.
 */
package com.meldalia.netturnews;

import com.actionbarsherlock.app.SherlockFragment;

public interface IMainFragment {

	public SherlockFragment getMainFragment();
}
