/*
 * Reads NFC tags while this activity is in the foreground. A write-mode flag decides what happens
 * next: either the read code goes back to the caller, or the code is shown and the user can write
 * text onto the tag. onResume enables foreground dispatch so discovered tags come back to this
 * same activity through onNewIntent, and onPause disables it. resolveIntent takes a code from the
 * tag's NDEF text or URI records, or from the tag id in hex when no NDEF messages arrive. In read
 * mode the first non-empty code ends the activity with RESULT_OK; in write mode the last
 * discovered tag is kept so the write button or a later scan can write the text field as one NDEF
 * text record.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.util.Arrays;

public class NFCReaderActivity extends Activity {

    /**
     * Extra and saved-state key for the boolean that selects write mode; when the key is absent,
     * read mode is used.
     */
    public static final String WRITE_TAG_MODE = "WriteTagMode";

    /**
     * Result extra key holding the raw code read from the tag.
     */
    public static final String TAG_READED_ = "TagReaded";

    /**
     * Result extra key holding the device code looked up from the read code, or null when no
     * device matches.
     */
    public static final String CODIGO_APARATO = "Codigo";

    public static final int REQUEST_CODE = 578;

    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;

    private IntentFilter[] writeTagFilters;
    private boolean writeMode;
    /**
     * Last tag stored by resolveIntent; writeTag uses it, so a write always targets the most
     * recently discovered tag.
     */
    private Tag tag;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfcreader);

        final Context context = this;
        // Devices without NFC hardware get a null adapter; the error is shown and the activity
        // closes at once.
        mAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mAdapter == null) {
            showMessage(R.string.no_nfc, true);
            finish();
            return;
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(WRITE_TAG_MODE)) {
            // Restauramos el modo escritura.
            writeMode = savedInstanceState.getBoolean(WRITE_TAG_MODE, false);
        }

        // Si venimos de una intent, revisamos si se pide el modo escritura
        if (getIntent() != null) {
            // Extras from the launching intent take precedence: when present, their value replaces
            // the restored one, and a missing key resets write mode to false.
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                writeMode = extras.getBoolean(WRITE_TAG_MODE, false);
            }
        }

        // Los tags detectados se entregan a esta misma activity (foreground dispatch)
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Indica que queremos recibir cualquier tag y los tags por tecnología
        IntentFilter tech2Filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter tech2Filter2 = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tech2Filter.addCategory(Intent.CATEGORY_DEFAULT);
        // These filters, with the single-top pending intent above, are handed to foreground
        // dispatch in onResume; single-top makes discovered tags arrive through onNewIntent
        // instead of starting a new instance.
        writeTagFilters = new IntentFilter[]{tech2Filter, tech2Filter2};
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        resolveIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guardamos el modo escritura
        outState.putBoolean(WRITE_TAG_MODE, writeMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is enabled on every resume and disabled on every pause, because the
        // platform only allows it while the activity is in the foreground.
        if (mAdapter != null)
            // Parámetros: La activity que tiene la foreground dispatch, pending intent, intent filters, tech lists
            mAdapter.enableForegroundDispatch(this, mPendingIntent, writeTagFilters, null);
        if (writeMode) {
            ViewUtils.setVisibility(this, R.id.write_nfc_panel, View.VISIBLE);
            // The click handler writes to the tag last stored by resolveIntent, so a tag must have
            // been scanned before the button is pressed.
            ViewUtils.setOnClickListener(this, R.id.btnWrite, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    writeTag(tag);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    /**
     * Handles only the three NFC discovery actions and ignores any other intent. NDEF messages,
     * when present, take priority over the tag id. A code consumed in read mode finishes the
     * activity and returns before any write step.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Mensajes en el tag?
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
                // buildTagViews returns true only when read mode consumed a code and the activity
                // is finishing; in write mode it returns false, so the write step below still
                // runs.
                if (buildTagViews(msgs))
                    return;
            } else {
                // Sin mensajes: procesamos el id del tag.
                if (tag != null) {
                    byte[] tagId = tag.getId();
                    // Tags without NDEF data are identified by their id as uppercase hex, e.g. id
                    // bytes {0x04, 0xA1} give "04A1".
                    String code = bytesToHex(tagId);
                    procesarCodigoLeido(code);
                }
            }

            // In write mode, a scan with non-empty text in the write field writes at once, without
            // pressing the button.
            if (writeMode) {
                String writeText = ViewUtils.getStringView(this, R.id.write_nfc_text, null);
                if (!StringUtils.isEmpty(writeText)) {
                    writeTag(tag);
                }
            }
        }
    }

    /**
     * Walks every record of every message, turning text records into their text and other records
     * into their URI string. It stops at the first code that procesarCodigoLeido consumes. Any
     * parsing exception is logged and counts as no code consumed.
     */
    private boolean buildTagViews(NdefMessage[] msgs) {
        // Si es nulo o vacío no hay nada que procesar
        if (msgs == null || msgs.length == 0) return false;

        // Recorremos los mensajes del tag
        try {
            for (NdefMessage wp : msgs) {
                // vamos a recorrer los registros
                for (NdefRecord record : wp.getRecords()) {

                    String text = null;
                    if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                            && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                        byte[] payload = record.getPayload();
                        // The first payload byte is the text record status byte: bit 7 selects
                        // UTF-16 over UTF-8, and the low six bits give the language code length.
                        // For example, status 0x02 followed by a two-byte language code means
                        // UTF-8 text starting at index 3.
                        String charset = (payload[0] & 0200) == 0 ? "UTF-8"
                                : "UTF-16"; // 0200 corresponde a 10000000 en binario
                        int languageCodeLength = payload[0] & 0077; // 0077 corresponde a 00111111
                        text = new String(payload, languageCodeLength + 1, payload.length
                                - languageCodeLength - 1, charset);
                    } else {
                        // Records that are not text use their URI form; a record with no URI
                        // mapping gives null, which procesarCodigoLeido rejects.
                        text = record.toUri() != null ? record.toUri().toString() : null;
                    }
                    if (procesarCodigoLeido(text))
                        return true;
                }
            }
        } catch (Exception e) {
            Log.e("TagDispatch", "Error parseando tag", e);
        }
        return false;
    }

    /**
     * Formats each byte as two uppercase hex digits, and negative bytes print unsigned, so (byte)
     * 0xA1 becomes "A1". An empty id yields an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b1 : bytes) {
            sb.append(String.format("%02X", b1));
        }
        return sb.toString();
    }

    /**
     * Returns true only when the code was consumed in read mode: it toasts the code, sets
     * RESULT_OK with the raw code and the matching device code, and finishes. In write mode it
     * only shows the code in the current-text view and returns false, so scanning continues.
     */
    private boolean procesarCodigoLeido(String txt) {
        if (txt == null || StringUtils.isEmpty(txt))
            return false;
        if (writeMode) {
            ViewUtils.setText(this, R.id.nfc_current_text, txt);
        } else {
            Toast.makeText(this, "NFC CODE: " + txt, Toast.LENGTH_LONG).show();

            final Intent intent = new Intent();
            intent.putExtra(TAG_READED_, txt);
            // The read code is looked up as a device QR code; the result carries that device's own
            // code, or null when none matches.
            Aparato aparato = DataContext.getAparatos().getByCodigoQRAparato(txt);
            intent.putExtra(CODIGO_APARATO, aparato != null ? aparato.getCodigoAparato() : null);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    private void showMessage(final int messageId, final boolean error) {
        showMessage(getText(messageId).toString(), error);
    }

    /**
     * Fills the error view with the message, coloured red for errors and green otherwise, and
     * makes it visible.
     */
    private void showMessage(final String message, final boolean error) {
        ViewUtils.fillString(this, R.id.errorView, message);
        ViewUtils.setTextColor(this, R.id.errorView, error ? Color.RED : Color.GREEN);
        ViewUtils.setVisibility(this, R.id.errorView, View.VISIBLE);
    }

    /**
     * Any failure, including empty text, is shown in red using the exception message, falling back
     * to the generic write-error string when that message is empty.
     */
    private void writeTag(final Tag tag) {
        try {
            String text = ViewUtils.getStringView(this, R.id.write_nfc_text, null);
            if (StringUtils.isEmpty(text))
                throw new Exception(getText(R.string.nfc_write_missing_text).toString());
            writeTextMessage(tag, text);
            ViewUtils.toast(this, R.string.nfc_write_ok);
            showMessage(R.string.nfc_write_ok2, false);
        } catch (Exception e) {
            String error = e.getMessage();
            showMessage((StringUtils.isEmpty(error) ? getText(R.string.nfc_write_error).toString() : error), true);
        }
    }

    private void writeTextMessage(Tag tag, String data) throws Exception {
        // Text records are written with the language code "es".
        NdefRecord record = NdefRecord.createTextRecord("es", data);
        writeNdefMessageRecord(tag, record);
    }

    private void writeUriMessage(Tag tag, String data) throws Exception {
        NdefRecord record = NdefRecord.createUri(data);
        writeNdefMessageRecord(tag, record);
    }

    private void writeNdefMessageRecord(Tag tag, NdefRecord data) throws Exception {
        NdefRecord message[] = new NdefRecord[]{data};
        writeNdefMessage(tag, new NdefMessage(message));
    }

    /**
     * Tags that already hold NDEF are checked for writability and capacity before writing.
     * Unformatted tags that support NDEF are formatted with the message as their first content.
     * Any other tag fails with an exception whose message writeTag displays.
     */
    private void writeNdefMessage(Tag tag, NdefMessage message) throws Exception {
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            ndef.connect();
            // Se puede escribir y hay espacio?
            if (!ndef.isWritable())
                throw new Exception("Tag no escribible");
            // The serialized message size is compared with the tag's maximum NDEF size, so an
            // oversized message fails before anything is written.
            if (ndef.getMaxSize() < message.toByteArray().length)
                throw new Exception("Mensaje demasiado grande");
            ndef.writeNdefMessage(message);
            ndef.close();
        } else {
            // Ese tag está preparado para soportar NDEF?
            NdefFormatable format = NdefFormatable.get(tag);
            if (format != null) {
                format.connect();
                format.format(message);
                format.close();
            } else {
                throw new Exception("Tag no soporta NDEF");
            }
        }
    }
}
