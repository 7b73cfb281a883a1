/*
 * Wraps an HttpRequest that is set up as a GET whose response is saved to the named file. The
 * given listener receives the result once execute is called.
 */
package com.evsania.industloan.platform.net.http.loader;

import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.http.HttpRequest;
import com.evsania.industloan.platform.net.http.ResponseDataType;

public class FileRequest {
	private HttpRequest request;

	public FileRequest(String url, String filename, ResponseListener response) {
		request = new HttpRequest(response);
		request.setUrl(url);
		request.setFileName(filename);
		request.setMethod(ResponseDataType.HttpMethod.GET);
		request.setResponseDataType(ResponseDataType.FILE);
	}

	public void execute() {
		request.execute();
	}
}
