// Stand-in for the Zebra Link-OS printer SDK (a device's SDK, not served by any registry).
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
	public ConnectionException(String message) {
		super(message);
	}
}
