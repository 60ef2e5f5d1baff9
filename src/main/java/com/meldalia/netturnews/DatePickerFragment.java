/*
 * Opens a date picker whose earliest selectable date is the time of the calendar from CalendarObj,
 * and forwards the confirmed date, tagged with the caller's inputId, to the listener set with
 * setCallBack. The start date and inputId come from the arguments bundle, and missing values stay
 * at -1.
 */
package com.meldalia.netturnews;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/***
 * Fragment do prezentowania kalendarza
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * All three must be above -1 for the supplied date to be applied; month uses Calendar's
	 * zero-based numbering.
	 */
	int day = -1;
	int month = -1;
	int year = -1;

	private OnDateSetListener mListener;

	int inputId = -1;

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int month, int date, int inputId);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();

		if (arguments != null) {
			day = arguments.getInt("day", -1);
			month = arguments.getInt("month", -1);
			year = arguments.getInt("year", -1);
			inputId = arguments.getInt("inputId", -1);
		}

		Calendar c = CalendarObj.getInstance();

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

		DatePicker dpTaskConfirmation = dialog.getDatePicker();

		if (day > -1 && month > -1 && year > -1) {
			dpTaskConfirmation.updateDate(year, month, day);
			dpTaskConfirmation.setMinDate(c.getTimeInMillis());
		} else {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

			dpTaskConfirmation.setMinDate(c.getTimeInMillis());
		}

		return dialog;
	}

	public void setCallBack(OnDateSetListener ondate) {
		mListener = ondate;
	}

	/**
	 * mListener is called without a null check, so setCallBack has to run before a date is
	 * confirmed; inputId lets one listener tell which field the date is for.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mListener.onDateSet(view, year, month, day, inputId);
	}
}
