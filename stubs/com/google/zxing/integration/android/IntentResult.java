// Stand-in for ZXing's android-integration IntentResult (see IntentIntegrator): a scan's contents.
package com.google.zxing.integration.android;

public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
