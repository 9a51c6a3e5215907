/*
 * Adds the game id and the fixed os value "android" to each request, then runs the empty
 * extra-params hook. After that, any body is reset to its string form before the base parameters
 * are added with false.
 */
package com.elmetia.api;

import android.content.Context;

import com.elmetia.data.BaseInfo;
import com.elmetia.http.HttpConnInfo;
import com.elmetia.http.HttpRequest;

public class GameApiRequest extends HttpRequest {

	@Override
	protected void addRequestParams(Context context, HttpConnInfo httpConnInfo) {
		httpConnInfo.addParam("gameid", String.valueOf(BaseInfo.gameId));
		httpConnInfo.addParam("os", "android");

		addExtraParams(httpConnInfo);

		if(httpConnInfo.hasBody())
		{
			httpConnInfo.setBody("" + httpConnInfo.getBody());
		}

		super.addBaseParams(context, httpConnInfo, false);
	}

	private void addExtraParams(HttpConnInfo httpConnInfo) {

	}

}
