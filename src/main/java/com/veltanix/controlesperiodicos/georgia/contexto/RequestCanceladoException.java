/*
 * Checked exception for a cancelled request; it keeps the URL and puts it into its message.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

public class RequestCanceladoException extends Exception {
	private static final long serialVersionUID = -4745684822660562924L;

	private String mUrl;

	public String getUrl() {
		return mUrl;
	}

	public RequestCanceladoException(String url) {
		super(String.format("Request a '%s' fue cancelado.", url));
		mUrl = url;
	}

}
