/*
 * Offers two device tests: one button opens DeviceListActivity to pick a printer, and the other
 * asks for confirmation and then prints a test ticket through PrintTicketTest. The home action
 * goes to the screen built by MainActivity.createIntent.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorderel.printing.DeviceListActivity;
import com.dorderel.printing.PrintTicketTest;
import com.markupartist.android.widget.ActionBar;

/**
 * Pruebas del dispositivo: elegir la impresora e imprimir el ticket de prueba.
 */
public class TestingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testing);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Pruebas");
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));

		findViewById(R.id.btnImpresora).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Started without asking for a result, so this screen does not read back which
				// printer was picked.
				startActivity(new Intent(TestingActivity.this, DeviceListActivity.class));
			}
		});
		findViewById(R.id.btnTestImpresora).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				printerTest();
			}
		});
	}

	private void printerTest() {
		// The dialog is not cancelable, so it closes only through its yes or cancel button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Un error de impresion se muestra, no se lanza.
		builder.setMessage(R.string.msg_imprimir_ticket).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// Printing runs inside the click handler, on the main thread, so the
							// screen waits until print returns or throws.
							new PrintTicketTest().print();
						} catch (Exception e) {
							Toast.makeText(TestingActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only closes the dialog; nothing is printed.
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}
