package com.meldalia.netturnews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransValidationSummary;
import com.meldalia.netturnews.helpers.DateHelper;
import com.meldalia.netturnews.helpers.GoogleAnalyticsHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.Utilities;
import com.meldalia.netturnews.requests.RestRequest;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click, focus and date-picker callback, so each of these routes lands
 * in one of its own methods.
 */
public class AddNewMessageFragment extends TransFragment implements View.OnClickListener, View.OnFocusChangeListener, DatePickerFragment.OnDateSetListener {

    /**
     * The date field holds the chosen date only as text in DateHelper's format; at submit that
     * text is parsed back into a Calendar.
     */
    private TransEditText mMessageContent, mMessageLinkTo, mMessageDateTo;
    /**
     * This is the submit button, despite its name; EnableLoadingStateOnButton switches it between
     * normal and loading states.
     */
    private TransAcceptButton tbLogin;
    /**
     * Keeps the last request sent so onDestroy can cancel it.
     */
    private StringRequest request;
    /**
     * Both are built from the category's name plus the same suffix: title puts a space between
     * them and screenName does not.
     */
    private String screenName, title;
    /**
     * Stays 0 when there are no arguments; 0 matches no category case, so the default title is
     * used.
     */
    private int categoryId;


    public AddNewMessageFragment() {
        super();
    }


    //region Class function


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_new_message, container, false);
        Bundle args = getArguments();
        // A missing CATEGORY_ARG key in a non-null bundle also gives 0, since getInt returns 0 by
        // default.
        if (args != null) categoryId = args.getInt(Constants.CATEGORY_ARG);

        mMessageContent = (TransEditText) rootView.findViewById(R.id.addMessageContent);
        mMessageLinkTo = (TransEditText) rootView.findViewById(R.id.addMessageLinkTo);
        mMessageLinkTo.setText("http://");


        mMessageDateTo = (TransEditText) rootView.findViewById(R.id.addMessageDateTo);
        // Both listeners are set: the first tap gives the field focus and goes to onFocusChange,
        // while taps on a field that already has focus arrive as clicks.
        mMessageDateTo.setOnFocusChangeListener(this);
        mMessageDateTo.setOnClickListener(this);
        // Keeps the keyboard from treating the date field as a typing target; the date is entered
        // only through the picker.
        disableSoftInputFromAppearing(mMessageDateTo);


        // Default expiry is now in UTC plus three days; for example, the 10th becomes the 13th,
        // and Calendar rolls the month over when needed.
        Calendar date = CalendarObj.getInstance();
        date.add(Calendar.DATE, 3);
        date = DateHelper.normalizeCalendar(date);
        mMessageDateTo.setText(DateHelper.CalendarToString(date));

        tbLogin = (TransAcceptButton) rootView.findViewById(R.id.addMessageAddButton);
        tbLogin.setOnClickListener(this);


        // Sends one screen-view hit each time the view is created.
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_ADD_BUSINESS_MESSAGE);
        t.send(new HitBuilders.AppViewBuilder().build());


        // Must run after rootView is assigned, because it sets the background colour on rootView.
        setColorsAndScreenName(categoryId);
        return rootView;
    }

    /**
     * On API 11 and up, the field keeps a text input type and becomes selectable. On older
     * versions, the raw type is TYPE_NULL, which asks for no text input, and the field stays
     * focusable so focus still reaches onFocusChange.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addMessageDateTo:
                // Hides the keyboard before the picker dialog opens.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                DatePickerFragment pickerFragment = new DatePickerFragment();
                pickerFragment.setCallBack(this);
                // Seeds the picker with the date already in the field; Calendar.MONTH is
                // zero-based, so for example March is sent as 2.
                if (!TextUtils.isEmpty(mMessageDateTo.getText())) {
                    Bundle arguments = new Bundle();
                    Calendar calTmp = DateHelper.stringToCalendar(mMessageDateTo.getText().toString());
                    arguments.putInt("day", calTmp.get(Calendar.DAY_OF_MONTH));
                    arguments.putInt("month", calTmp.get(Calendar.MONTH));
                    arguments.putInt("year", calTmp.get(Calendar.YEAR));
                    pickerFragment.setArguments(arguments);
                }

                // Shown through the activity's support fragment manager with no tag.
                pickerFragment.show(getActivity().getSupportFragmentManager(), null);
                break;
            case R.id.addMessageAddButton:
                //region check if fields are not blank ====================================
                if (TextUtils.isEmpty(mMessageContent.getText())) {
                    ShowValidationMessage(getResources().getString(R.string.new_message_error_no_content));
                    mMessageContent.requestFocus();
                    break;
                }

                if (TextUtils.isEmpty(mMessageDateTo.getText())) {
                    ShowValidationMessage(getResources().getString(R.string.new_message_error_no_date_valid));
                    break;
                }
                //endregion

                mMessageDateTo.setFocusable(false);
                mMessageDateTo.clearFocus();

                //region check if link are valid =========================================
                if ((!TextUtils.isEmpty(mMessageLinkTo.getText())
                        && !mMessageLinkTo.getText().toString().trim().equalsIgnoreCase("http://"))
                        && !Patterns.WEB_URL.matcher(mMessageLinkTo.getText()).matches()) {
                    ShowValidationMessage(getResources().getString(R.string.new_message_error_link_not_valid));
                    mMessageLinkTo.requestFocus();
                    break;
                }
                //endregion

                if (UserManager.getInstance().isUserLogged()) {
                    addMessageRequest(mMessageContent.getText().toString(),
                            !TextUtils.isEmpty(mMessageLinkTo.getText()) ? mMessageLinkTo.getText().toString() : null,
                            DateHelper.stringToCalendar(mMessageDateTo.getText().toString()).getTimeInMillis(),
                            categoryId);
                    // The analytics event is sent as soon as the request is queued, before any
                    // reply arrives.
                    GoogleAnalyticsHelper.sendEvent(Constants.GoogleTrackers.ACTIVITY_ADD_BUSINESS_MESSAGE, "klik-w-button", R.string.google_add_message_add);
                } else {
                    // A user who is not logged in is moved to a suggestion screen with the
                    // send-message hint in place of the form; nothing is sent.
                    TransFragment loginFragment = InvocationHandlerStartMainFragment.goToSugestionPlaceholder(R.string.subs_info_send_message);
                    mSwitchContentCallback.switchContent(this, loginFragment);
                }
                break;
            default:
                // Any other view id goes on to TransFragment's own click handling.
                super.onClick(v);
        }
    }

    //region Implements View.OnFocusChangeListener
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reacts only when the field gains focus, and builds the picker the same way onClick does;
        // losing focus does nothing.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.addMessageDateTo:
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    DatePickerFragment pickerFragment = new DatePickerFragment();
                    pickerFragment.setCallBack(this);

                    if (!TextUtils.isEmpty(mMessageDateTo.getText())) {
                        Bundle arguments = new Bundle();
                        Calendar calTmp = DateHelper.stringToCalendar(mMessageDateTo.getText().toString());
                        arguments.putInt("day", calTmp.get(Calendar.DAY_OF_MONTH));
                        arguments.putInt("month", calTmp.get(Calendar.MONTH));
                        arguments.putInt("year", calTmp.get(Calendar.YEAR));
                        pickerFragment.setArguments(arguments);
                    }


                    pickerFragment.show(getActivity().getSupportFragmentManager(), null);

                    break;
            }
        }
    }
    //endregion

    //region Implements DatePickerFragment.OnDateSetListener
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day, int inputId) {
        // Builds a UTC calendar from the picked year, month and day (month zero-based, as
        // DatePicker gives it); inputId is not used.
        Calendar date = CalendarObj.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);
        date = DateHelper.normalizeCalendar(date);
        mMessageDateTo.setText(DateHelper.CalendarToString(date));
        // Moving focus to the link field takes it off the date field, so the next tap on the date
        // field gains focus again and reopens the picker.
        mMessageLinkTo.requestFocus();
    }
    //endregion

    public void EnableLoadingStateOnButton(Boolean enable) {
        if (enable) {
            tbLogin.enableLoadingState();
            EnableInputControls(false);
        } else {
            tbLogin.disableLoadingState();
            EnableInputControls(true);
        }
    }

    private void EnableInputControls(Boolean enable) {

        // A reply can arrive after the fragment has left its activity; in that case nothing is
        // changed. The fields are looked up through the activity, and any that are missing are
        // skipped.
        if (isAdded() && getActivity() != null) {
            TransEditText teContent = (TransEditText) getActivity().findViewById(R.id.addMessageContent);
            TransEditText teLinkTo = (TransEditText) getActivity().findViewById(R.id.addMessageLinkTo);
            TransEditText teDateTo = (TransEditText) getActivity().findViewById(R.id.addMessageDateTo);

            if (teContent != null) {
                teContent.setFocusableInTouchMode(enable);
                teContent.setFocusable(enable);
            }

            if (teDateTo != null) {
                // The date field never takes focus in touch mode, so taps on it arrive as clicks;
                // only its plain focusability follows enable.
                teDateTo.setFocusableInTouchMode(false);
                teDateTo.setFocusable(enable);
                teDateTo.clearFocus();
            }

            if (teLinkTo != null) {
                teLinkTo.setFocusableInTouchMode(enable);
                teLinkTo.setFocusable(enable);
            }

        }
    }


    //region Volley area ==========================================================================

    private void addMessageRequest(final String message, final String linkTo, final long validTo, final int categoryId) {
        //region Create StringRequest

        request = new StringRequest(Request.Method.POST, Constants.API_SERVER + "android.add.message.rst?act=add",
                new Response.Listener<String>() {
                    // Volley calls this with the raw response body.
                    @Override
                    public void onResponse(String response) {
                        // Unlocks the form first, whatever the body holds.
                        EnableLoadingStateOnButton(false);

                        // An empty body leaves the form as it is, with no message.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("status")) {
                                    // For status ERR, only code 1 has a message of its own; other
                                    // codes show nothing. A missing "code" throws JSONException,
                                    // which is handled below.
                                    if ("ERR".equals(jsonObject.getString("status")))
                                    {
                                        int errorCode = jsonObject.getInt("code");
                                        if (errorCode == 1) {
                                            ShowValidationMessage(getResources().getString(R.string.new_message_error_1));
                                        }

                                    } else if ("OK".equals(jsonObject.getString("status"))) {
                                        // For status OK, a confirmation naming the category is
                                        // shown, and the back stack is popped so the form closes.
                                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                .setMessage(getResources().getString(R.string.new_message_send_ok_category_info, Utilities.getNameFromCategory(getActivity(), categoryId)))
                                                .setTitle(R.string.new_message_send_ok_title)
                                                .setPositiveButton(R.string.new_message_send_ok_btn, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        dialog.show();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged; the user sees no message.
                                LogsHelper.logException(e, false);
                            }
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The controls are unlocked before the error is shown. A DNS failure gets a
                // localised message; other errors show Volley's own message, which can be null.
                EnableLoadingStateOnButton(false);
                if (error.getCause() instanceof UnknownHostException) {
                    ShowValidationMessage(getResources().getString(R.string.error_UnknownHostException));
                } else {
                    ShowValidationMessage(error.getMessage());
                }


            }
        }
        ) {
            //region Overriding
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body. The credentials come from
                // the current user at that moment, and categoryId is sent as text, for example 24
                // becomes "24".
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", UserManager.getInstance().getCurrentUser().getTurId());
                params.put("pass", UserManager.getInstance().getCurrentUser().getPassword());
                params.put("type", "" + categoryId);

                // Adds a blank line and the localised "sent from" footer: "Hi" becomes
                // "Hi\r\n\r\n" followed by the footer.
                String messageEnd = message + "\r\n\r\n";
                messageEnd += (getResources().getString(R.string.new_message_content_sent_from));
                params.put("msg", messageEnd);

                if (!TextUtils.isEmpty(linkTo) && !linkTo.trim().equalsIgnoreCase("http://")) {
                    if (!linkTo.trim().toLowerCase().startsWith("http://") && !linkTo.trim().toLowerCase().startsWith("https://")) {
                        String tmplinkTo = "http://" + linkTo;
                        params.put("link", tmplinkTo);
                    } else {
                        params.put("link", linkTo);
                    }
                }
                // Only the date part is sent, formatted with SimpleDateFormat's default time zone,
                // which is the device's.
                String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(validTo));

                // Sent under "finish", as for example "2024-05-13".
                params.put("finish", dateString);
                return params;
            }

            //endregion
        };
        //endregion

        RestRequest.getInstance().addRequest(request);
        // The form is locked right after the request is queued.
        EnableLoadingStateOnButton(true);
    }

    /**
     * The host activity must be a TransFragmentActivity, or this cast throws.
     */
    @Override
    public void onStop() {
        ((TransFragmentActivity) getActivity()).hideSoftKeyboard();
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Cancelling keeps the listeners from running after the fragment is gone; request is null
        // when nothing was submitted.
        if (request != null) {
            request.cancel();
        }

        super.onDestroy();
    }

    //endregion

    //region Helpers
    public void ShowValidationMessage(String string) {
        // Looks up the summary view in the activity layout; if it is not there, the message is
        // dropped.
        TransValidationSummary validationsummary = (TransValidationSummary) getActivity().findViewById(R.id.tvSummaryValidation);
        if (validationsummary != null) {
            validationsummary.setText(string);
            validationsummary.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    private void setCategoryTitle(int resourceId) {
        // Uses the title suffix with a space before it, for example the bus category name followed
        // by a space and the suffix.
        title = getResources().getString(resourceId) + " " + getResources().getString(R.string.new_message_title_sufix);
        setTitle(title);
    }

    private void setScreenName(int resourceId) {
        // Same text as the title but with no space between the category name and the suffix.
        screenName = getResources().getString(resourceId) + getResources().getString(R.string.new_message_title_sufix);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the colour and title are reapplied, since the shared
        // title may have changed while it was hidden.
        if (!hidden) {
            setColorsAndScreenName(categoryId);
        }
    }

    private void setColorsAndScreenName(int category) {
        // Each known category sets its own background colour, title and screenName. An unknown id,
        // including 0, only sets a fixed title and leaves the background and screenName unchanged.
        switch (category) {
            case Constants.CATEGORY_FAVORITE:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_favorite_12_bgc));
                setCategoryTitle(R.string.menu_favorite);
                setScreenName(R.string.menu_favorite);
                break;
            case Constants.CATEGORY_ACCOMMODATIONS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_accommodations__bgc));
                setCategoryTitle(R.string.menu_accommodations);
                setScreenName(R.string.menu_accommodations);
                break;
            case Constants.CATEGORY_BUS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_bus_2_bgc));
                setCategoryTitle(R.string.menu_bus);
                setScreenName(R.string.menu_bus);
                break;
            case Constants.CATEGORY_GIVE_JOBS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_give_job__bgc));
                setCategoryTitle(R.string.menu_give_jobs);
                setScreenName(R.string.menu_give_jobs);
                break;
            case Constants.CATEGORY_COOPERATE:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_cooperate_9_bgc));
                setCategoryTitle(R.string.menu_cooperate);
                setScreenName(R.string.menu_cooperate);
                break;
            case Constants.CATEGORY_SEARCH:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_search_8_bgc));
                setCategoryTitle(R.string.menu_search);
                setScreenName(R.string.menu_search);
                break;
            case Constants.CATEGORY_TRAININGS:
                rootView.setBackgroundColor(rootView.getResources().getColor(R.color.nettur_cat_trainings__bgc));
                setCategoryTitle(R.string.menu_trainings);
                setScreenName(R.string.menu_trainings);
                break;
            default:
                setTitle("Nie zidentyfikowany tytul kategorii");
                break;
        }

    }

    //endregion
}
