// Stand-in for the Zebra Link-OS printer SDK (a device's SDK, not served by any registry).
package com.zebra.sdk.comm;

public interface Connection {
	void open() throws ConnectionException;

	void write(byte[] data) throws ConnectionException;

	void close() throws ConnectionException;
}
