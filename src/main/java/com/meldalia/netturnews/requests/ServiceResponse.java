/*
 * Wraps one server reply. Each constructor turns its input into text and passes it to parser,
 * which reads "status" to decide what the stored response holds: the parser's result for OK, an
 * ErrorCodes value for ERR, or UNKNOWN_ERROR for NO_RESPONSE_CODE. Any parse failure leaves the
 * status at NO_RESPONSE_CODE instead of throwing. The nested interfaces link it to the requests
 * that produce it and the listeners that receive it.
 */
package com.meldalia.netturnews.requests;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse<V> {

	// region Public Members

	public interface ResponseParser<V> {

		V parseResponse(JSONObject jsonObject) throws JSONException;
	}

	public interface RequestResponseReady {

		void responseReady();
	}

	public interface OnResponseReady<V> extends RequestResponseReady {

		void responseReady(V response);
	}

	// endregion

	// region Private Members

	private ResponseStatus _status;
	/**
	 * Holds a V when status is OK, and otherwise an ErrorCodes value or null; getGenericResponse
	 * and getErrorCodeResponse cast without checking, so read getStatus first.
	 */
	private Object _response;
	private String mResponseText;

	// endregion

	// region Constructors

	/**
	 * This constructor parse the stream into the <see ServiceResponse>
	 * object.
	 */
	public ServiceResponse(InputStream responseStream, ResponseParser<V> parser) {
		InputStream inStr = new BufferedInputStream(responseStream);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStr));
		StringBuilder sb = new StringBuilder();

		try {
			String tmpLine;
			while ((tmpLine = reader.readLine()) != null) {
				sb.append(tmpLine);
			}
		} catch (IOException e) {
			// After a read failure the text read so far is still parsed, and a truncated reply
			// then normally fails JSON parsing and yields NO_RESPONSE_CODE.
			e.printStackTrace();
		}

		parser(sb.toString(), parser);
	}

	/**
	 * 
	 * This constructor parse the JSONObject into the object
	 * <see ServiceResponse>
	 */
	public ServiceResponse(JSONObject responseObj,
						   ResponseParser<V> parser) {
		// Serialises the object back to text so that this path goes through the same parser as the
		// other constructors.
		parser(responseObj.toString(), parser);
	}

	/**
	 * 
	 * This constructor parse the response string into the object
	 * <see ServiceResponse>
	 */
	public ServiceResponse(String responseObj, ResponseParser<V> parser) {

		parser(responseObj, parser);
	}

	// endregion

	// region Public Methods
	public ResponseStatus getStatus() {
		return _status;
	}

	public Object getResponse() {
		return _response;
	}

	@SuppressWarnings("unchecked")
	public V getGenericResponse() {
		return (V) _response;
	}

	public ErrorCodes getErrorCodeResponse() {
		return (ErrorCodes) _response;
	}

	public String getResponseText() {
		return mResponseText;
	}

	// endregion

	// region Private helper Methods


	private void parser(String responseString, ResponseParser<V> parser) {
		try {
			Log.i("ServiceResponse: ", responseString);
			// Stored before parsing, so getResponseText returns the raw reply even when parsing
			// fails.
			mResponseText = responseString;
			JSONObject response = new JSONObject(responseString);
			
			// A missing "status" throws JSONException; an unknown value such as "FAIL" maps to
			// NO_RESPONSE_CODE and falls into the default branch.
			_status = parseStringToResponseStatus(response.getString("status"));
			switch (_status) {
			case OK:
				_response = parser.parseResponse(response);
				break;
			case ERR:
				_response = ErrorCodes.valueFromString(response
						.getString("code"));
				break;
			default:
				_response = ErrorCodes.UNKNOWN_ERROR;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			_status = ResponseStatus.NO_RESPONSE_CODE;
	
		} catch (IllegalArgumentException exaptaion) {
			_status = ResponseStatus.NO_RESPONSE_CODE;
		}
		catch (Exception e) {
			_status = ResponseStatus.NO_RESPONSE_CODE;
		}
	}


	private ResponseStatus parseStringToResponseStatus(String statusString) {
		ResponseStatus stat = null;
		try {
			stat = ResponseStatus.valueOf(statusString);
		} catch (IllegalArgumentException | NullPointerException e) {
			stat = ResponseStatus.NO_RESPONSE_CODE;
		}
		return stat;
	}

	// endregion

}
