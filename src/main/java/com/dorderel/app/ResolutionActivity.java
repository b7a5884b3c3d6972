/*
 * Collects free-text observations for the caller: accept returns the text under RESULT_OBS with
 * RESULT_OK, cancel returns RESULT_CANCELED with no data, and either way the activity finishes.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ResolutionActivity extends Activity 
{
	public static final String RESULT_OBS = "RESULT_OBS";
	private EditText etObservaciones;
	private Button cancelButton;
	private Button acceptButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_resolution);

		etObservaciones = (EditText)findViewById(R.id.observaciones);
		acceptButton = (Button)findViewById(R.id.accept);
		cancelButton = (Button)findViewById(R.id.cancel);
		
		acceptButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				doAccept();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				doCancel();
			}
		});		
	}
	
	private void doAccept()
	{
		Intent returnIntent = new Intent();
		// The text is sent as entered, an empty string when nothing was typed.
		returnIntent.putExtra(RESULT_OBS, etObservaciones.getText().toString());
		
		setResult(RESULT_OK, returnIntent);
		this.finish();
	}
	
	private void doCancel()
	{
		setResult(RESULT_CANCELED);
		this.finish();
	}
}
