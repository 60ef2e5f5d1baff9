/*
 * Base for a background request. call fetches the text at the endpoint URL, wraps it in a
 * ServiceResponse that parses it with the subclass's parseResponse, and then notifies the
 * callback. Subclasses must implement parseResponse and responseReady; when run through
 * ServiceCall, the callback fires on that executor's thread.
 */
package com.meldalia.netturnews.requests;

import android.util.Log;

import com.meldalia.netturnews.helpers.LogsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import org.json.JSONException;

public abstract class ServiceRequestAbstractAsync<T> implements
		Callable<ServiceResponse<T>>,
		ServiceResponse.ResponseParser<T>,
		ServiceResponse.RequestResponseReady {

	// region Private Members

	private final static String TAG = "ServiceRequestAsync";

	// endregion

	// region Protected Members

	protected final String mUrl;
	/**
	 * May be null; in that case call still builds and returns the response but notifies no one.
	 */
	protected final ServiceResponse.OnResponseReady<ServiceResponse<T>> _responseCallback;

	// endregion

	// region Constructors

	protected ServiceRequestAbstractAsync(
			String endPointUrl,
			ServiceResponse.OnResponseReady<ServiceResponse<T>> responseCallback) {
		mUrl = endPointUrl;
		_responseCallback = responseCallback;
	}

	// endregion

	// region Protected Methods

	protected String getJSONFromUrl(String url) throws IOException {
				// Lines are joined without separators, which is harmless for JSON; a malformed
				// URL, connection error or read error surfaces as IOException.
				URL httpurl = new URL(url);
				URLConnection connection = httpurl.openConnection();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();

				String line = null;
				try {
					while ((line = reader.readLine()) != null)
						sb.append(line);
				} finally {
					reader.close();
				}
				return sb.toString();
	}

    // endregion

	// region Overridden Methods

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public final  ServiceResponse<T> call() throws JSONException, Exception
	{
		Log.d(TAG, "Service request async thread running...");
		// A failed fetch parses as an empty answer, so the callback still fires, with
		// NO_RESPONSE_CODE.
		String response;
		try {
			response = getJSONFromUrl(mUrl);
		} catch (IOException e) {
			LogsHelper.logException(e, false);
			response = "";
		}
		LogsHelper.d(TAG, "Service request async returned response =" + response);
		// Passing this as the parser routes an OK reply to the subclass's parseResponse.
		ServiceResponse<T> result = new ServiceResponse<T>(response, this);
		Log.d(TAG, "Service reqiest async thread end");

		if (_responseCallback != null) {
			// The no-argument signal fires before the one that carries the result, so a listener
			// sees completion first and the data second.
			_responseCallback.responseReady();
			_responseCallback.responseReady(result);
		}

		return result;
	}
	
	//endregion
}
