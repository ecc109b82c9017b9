/*
 * Response holder whose maps start empty, so callers can read them after a failed request.
 */
package com.calrolix.SinisterPlanetAd;

import java.util.Hashtable;

public final class HttpResult {
	public HttpResult(){
		headers = new Hashtable();
		cookies = new Hashtable();
	}
	
	public String body;
	public Hashtable headers;
	public Hashtable cookies;
}
