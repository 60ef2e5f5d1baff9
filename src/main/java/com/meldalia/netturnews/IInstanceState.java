/*
 * Contract for objects that save their state into a Bundle and restore it from one.
 */
package com.meldalia.netturnews;

import android.os.Bundle;

public interface IInstanceState {

	void onSaveInstanceState(Bundle bundle);

	void onRestoreInstanceState(Bundle bundle);
}
