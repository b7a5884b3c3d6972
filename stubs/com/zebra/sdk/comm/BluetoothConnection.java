// Stand-in for the Zebra Link-OS printer SDK (a device's SDK, not served by any registry): no
// printer is reached; the bytes that would be printed are appended to <dir>/<MAC address>.prn,
// dir being the system property zebra.output.dir (default: java.io.tmpdir), where a run reads them.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BluetoothConnection implements Connection {

	private final String macAddress;
	private OutputStream out;

	public BluetoothConnection(String macAddress) {
		this.macAddress = macAddress;
	}

	public static File outputFile(String macAddress) {
		String dir = System.getProperty("zebra.output.dir", System.getProperty("java.io.tmpdir"));
		return new File(dir, macAddress.replace(':', '_') + ".prn");
	}

	@Override
	public void open() throws ConnectionException {
		if (macAddress == null || macAddress.isEmpty())
			throw new ConnectionException("No printer address");
		try {
			out = new FileOutputStream(outputFile(macAddress), true);
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public void write(byte[] data) throws ConnectionException {
		if (out == null)
			throw new ConnectionException("Connection is not open");
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public void close() throws ConnectionException {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		} finally {
			out = null;
		}
	}
}
