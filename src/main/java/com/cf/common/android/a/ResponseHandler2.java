/*
 * Receives either a request's response map or a RequestException describing its failure.
 */
package com.cf.common.android.a;

import java.util.HashMap;

public interface ResponseHandler2 {

	public void onResponse(HashMap<String, Object> response);

	public void onError(RequestException e);

}
