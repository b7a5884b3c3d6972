package com.dorderel.printing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorderel.app.DorderelApplication;
import com.dorderel.data.DataContext;
import com.dorderel.models.Config;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Base of the tickets. What a ticket appends is gathered in a buffer and sent to the Bluetooth
 * printer chosen in DeviceListActivity: print() in the Zebra's line print mode (CPCL),
 * genericPrint() to a plain ESC/POS printer. Each copy is: page settings, logo, header, the
 * subclass's ticket, footer. The ticket may raise numCopies while it prints; afterPrint runs once
 * all copies are sent.
 */
public abstract class PrintTicket {

	private static final String TAG = "PrintTicket";

	/** Characters a line and dots across the paper: Zebra 3" and generic 58 mm. */
	private static final int ANCHO_TICKET = 47;
	private static final int ANCHO_TICKET_GENERICO = 32;
	private static final int PUNTOS_TICKET = 576;
	private static final int PUNTOS_TICKET_GENERICO = 384;

	/**
	 * One byte per character, so letters such as ñ reach the printer as single bytes. Characters
	 * outside the set become '?'.
	 */
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;
	private static final String LINE_END = "\r\n";

	protected Config config;
	/**
	 * send rereads this on every pass, so a ticket that raises it while printing gets the extra
	 * copies.
	 */
	protected int numCopies = 1;

	private final Context context;
	/**
	 * Holds at most one copy; flush sends it and empties it.
	 */
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private Connection connection;
	/**
	 * Set by send before anything is appended, because page settings, widths and image sizes
	 * depend on it.
	 */
	private boolean generic;

	public PrintTicket() {
		this(null);
	}

	public PrintTicket(Activity activity) {
		// Without an activity, the application context supplies preferences, resources and the
		// error message.
		this.context = activity != null ? activity : DorderelApplication.getAppContext();
		// Null while no configuration was synced; the tickets check for it.
		this.config = DataContext.getConfig().get();
	}

	protected abstract void printTicket() throws ConnectionException, IOException;

	protected abstract void printGenericTicket() throws IOException;

	protected void afterPrint() {
	}

	public void print() throws ConnectionException {
		printInBackground(false);
	}

	public void genericPrint() throws ConnectionException {
		printInBackground(true);
	}

	public void printOnMainThread() throws ConnectionException, IOException {
		send(false);
	}

	/**
	 * A missing printer is thrown at once; an error while printing is shown as a message.
	 */
	private void printInBackground(final boolean generic) throws ConnectionException {
		// Checked on the caller's thread so the caller gets the exception rather than a message.
		if (StringUtils.isEmpty(getPrinterAddress()))
			throw new ConnectionException("No hay ninguna impresora seleccionada");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					send(generic);
					return null;
				} catch (Exception e) {
					Log.e(TAG, e);
					return e.getMessage();
				}
			}

			@Override
			protected void onPostExecute(String error) {
				if (error != null)
					Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	private void send(boolean generic) throws ConnectionException, IOException {
		// Kept in a field because the append helpers and appendImage read it.
		this.generic = generic;
		connection = new BluetoothConnection(getPrinterAddress());
		connection.open();
		try {
			// numCopies is read on each pass, not once, so it may grow during printTicket.
			for (int copy = 0; copy < numCopies; copy++) {
				printPageSettings();
				printLogo();
				printHeader();
				if (generic)
					printGenericTicket();
				else
					printTicket();
				printFooter();
				// One write per copy, so the buffer never holds more than one copy.
				flush();
			}
		} finally {
			// On failure a half-built copy is dropped here, so it does not lead the next print.
			// The connection is closed either way.
			buffer.reset();
			connection.close();
		}
		// Runs only when every copy was sent; an exception skips it.
		afterPrint();
	}

	private String getPrinterAddress() {
		return context.getSharedPreferences(DeviceListActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(DeviceListActivity.PREF_PRINTER_ADDRESS, null);
	}

	protected Resources getResources() {
		return context.getResources();
	}

	/**
	 * Zebra: continuous paper, line print in font 5 size 2, Spanish characters. Generic: reset.
	 */
	protected void printPageSettings() {
		if (generic) {
			// ESC @ resets the printer before each copy.
			append("\u001B@");
			return;
		}
		appendLine("! U1 JOURNAL");
		appendLine("! U1 SETLP 5 2 46");
		appendLine("! U1 SETFF 50 2");
		appendLine("! U1 ENCODING ASCII");
		appendLine("! U1 COUNTRY SPAIN");
	}

	/**
	 * The company's logo, the one the server serves for the login screen.
	 */
	protected void printLogo() {
		if (config == null || !config.isImprimirLogoTicket())
			return;
		// Fetched again for every copy. Any failure is only logged, and the ticket prints without
		// the logo.
		try (InputStream in = new URL(DorderelApplication.getServiceUrl() + "/logo.jpg").openStream()) {
			appendImage(null, BitmapFactory.decodeStream(in), 0, 0);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	protected void printHeader() {
		String titulo = getTituloTicket();
		// An empty title prints no line, but the blank line below is always printed.
		if (!StringUtils.isEmpty(titulo))
			appendLine(titulo);
		if (config != null && !StringUtils.isEmpty(config.getSubtituloTicket()))
			appendLine(config.getSubtituloTicket());
		appendLine();
	}

	protected String getTituloTicket() {
		return config != null ? config.getTituloTicket() : null;
	}

	/**
	 * Blank paper to tear the ticket off.
	 */
	protected void printFooter() {
		appendLine();
		appendLine();
		appendLine();
	}

	/**
	 * Sends what is gathered so far.
	 */
	protected void flush() throws ConnectionException {
		// The buffer is emptied only after a successful write; on failure send's finally empties
		// it.
		connection.write(buffer.toByteArray());
		buffer.reset();
	}

	protected void append(String text) {
		if (text != null) {
			// Null appends nothing.
			byte[] bytes = text.getBytes(CHARSET);
			buffer.write(bytes, 0, bytes.length);
		}
	}

	protected void append(String format, Object... args) {
		append(String.format(format, args));
	}

	protected void append(int resId) {
		append(getResources().getString(resId));
	}

	protected void appendLine() {
		append(LINE_END);
	}

	protected void appendLine(String text) {
		append(text);
		appendLine();
	}

	protected void appendLine(String format, Object... args) {
		appendLine(String.format(format, args));
	}

	protected void appendLine(int resId) {
		appendLine(getResources().getString(resId));
	}

	protected void appendLine(int resId, Object... args) {
		appendLine(getResources().getString(resId, args));
	}

	/**
	 * Each line of the text on a line of its own.
	 */
	protected void appendMultiLine(String text) {
		// Accepts both \n and \r\n endings: "a\r\nb" prints two lines. Trailing empty lines are
		// dropped by split.
		for (String line : StringUtils.noNull(text).split("\r?\n"))
			appendLine(line);
	}

	/**
	 * The text on the left and the formatted value against the right edge of the paper.
	 */
	protected void appendRightLine(String text, String format, Object... args) {
		String value = String.format(format, args);
		int width = generic ? ANCHO_TICKET_GENERICO : ANCHO_TICKET;
		// Pads the text so the line fills the width. With "Total" and "12,50" on the Zebra the
		// pattern is %-42s%s, which gives 47 characters. A text too long still keeps one space
		// before the value, and the line runs past the width.
		appendLine(String.format("%-" + Math.max(text.length() + 1, width - value.length()) + "s%s", text, value));
	}

	protected void appendDate(Date date) {
		append(StringUtils.getStringDate(date, ""));
	}

	protected void appendHour(Date date) {
		if (date != null)
			append(StringUtils.getStringDate("HH:mm", date));
	}

	/**
	 * The generic* methods write the same bytes as their plain counterparts. The width comes from
	 * send's mode, not from the method's name.
	 */
	protected void genericAppend(String text) {
		append(text);
	}

	protected void genericAppend(int resId) {
		append(resId);
	}

	protected void genericAppendLine() {
		appendLine();
	}

	protected void genericAppendLine(String text) {
		appendLine(text);
	}

	protected void genericAppendLine(String format, Object... args) {
		appendLine(format, args);
	}

	protected void genericAppendLine(int resId) {
		appendLine(resId);
	}

	protected void genericAppendLine(int resId, Object... args) {
		appendLine(resId, args);
	}

	protected void genericAppendMultiLine(String text) {
		appendMultiLine(text);
	}

	protected void genericAppendRightLine(String text, String format, Object... args) {
		appendRightLine(text, format, args);
	}

	protected void genericAppendDate(Date date) {
		appendDate(date);
	}

	protected void genericAppendHour(Date date) {
		appendHour(date);
	}

	/**
	 * A quantity without decimals when it is whole: 2 prints "2", 1.5 prints "1,5" in Spanish.
	 */
	protected String formatNumber(double value) {
		// Rounds to two decimals in the default locale: 1.234 prints "1,23" in Spanish.
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * The image file (a signature) under its caption, at width x height dots (its own size when
	 * they are 0). A missing file prints nothing.
	 */
	protected void printImage(String title, String path, int width, int height) {
		appendImage(title, BitmapFactory.decodeFile(path), width, height);
	}

	/**
	 * The given image, or else the file's, under its caption at its own size.
	 */
	protected void printAble(String title, String path, Bitmap bitmap) {
		appendImage(title, bitmap != null ? bitmap : BitmapFactory.decodeFile(path), 0, 0);
	}

	/**
	 * A QR code of the text, in a CPCL page of its own.
	 */
	protected void printQR(String text) {
		// CPCL page header: no offset, 200 dpi each way, 250 dots tall, one copy.
		append("! 0 200 200 250 1" + LINE_END + "B QR 30 0 M 2 U 6" + LINE_END + "MA," + text + LINE_END
				+ "ENDQR" + LINE_END + "PRINT" + LINE_END);
	}

	/**
	 * Black and white, one bit a dot, rows of whole bytes; no wider than the paper. Zebra: a CPCL
	 * page with the image in hexadecimal (EG). Generic: an ESC/POS raster image (GS v 0).
	 */
	private void appendImage(String title, Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return;
		if (title != null)
			appendLine(title);
		// If either size is 0 or less, both are taken from the bitmap.
		if (width <= 0 || height <= 0) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		int dots = generic ? PUNTOS_TICKET_GENERICO : PUNTOS_TICKET;
		// Keeps the aspect ratio, multiplying before dividing: an 800x300 logo on the Zebra
		// becomes 576x216.
		if (width > dots) {
			height = height * dots / width;
			width = dots;
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// Rows round up to whole bytes: 100 dots take 13 bytes, and the last 4 bits stay white.
		int bytesPerRow = (width + 7) / 8;
		byte[] data = new byte[bytesPerRow * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				// Luma with weights 0.299, 0.587 and 0.114 in thousandths.
				int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
				// A dot is black only when mostly opaque and darker than mid-gray, so transparent
				// areas print white. The leftmost dot is the high bit: x=10 sets 0x20 in byte 1 of
				// the row.
				if (Color.alpha(pixel) > 127 && gray < 128)
					data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}
		if (generic) {
			// GS v 0 in normal mode. Width in bytes and height in dots follow, each low byte
			// first.
			buffer.write(new byte[] { 0x1D, 0x76, 0x30, 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) height, (byte) (height >> 8) }, 0, 8);
			buffer.write(data, 0, data.length);
			appendLine();
		} else {
			// EG takes the width in bytes, the height in dots, the x and y offsets, then every row
			// in hex at two characters a byte. The page is exactly as tall as the image.
			append("! 0 200 200 " + height + " 1" + LINE_END + "EG " + bytesPerRow + " " + height + " 0 0 "
					+ StringUtils.bytesToHex(data).toUpperCase() + LINE_END + "PRINT" + LINE_END);
		}
	}
}
