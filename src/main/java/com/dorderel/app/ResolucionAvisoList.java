/*
 * Lets the user pick a ResolucionAviso of the requested tipo and returns its codigo, descripcion
 * and tipo to the calling activity through setResult. tipo and checkEtiqueta come from saved state
 * or intent extras; tipo decides the title, whether the scanner button shows, and which rows
 * fillItems loads into the items field. For Excel with tipo "M", a spinner of tipo "P" entries
 * replaces items with the entries of the chosen procedencia. A barcode scan instead looks up a
 * Concepto and returns its codigo, descripcion and precio.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.ResolucionAvisosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class ResolucionAvisoList extends ListActivity
{
	public static String PARAM_CODIGO = "PARAM_CODIGO";
	public static String PARAM_IMPORTE = "PARAM_IMPORTE";	
	public static String PARAM_DESCRIPCION = "PARAM_DESCRIPCION";
	public static String PARAM_TIPO = "PARAM_TIPO";
	public static String PARAM_CHECK_ETIQUETA = "PARAM_CHECK_ETIQUETA";
	
	private String tipo;
	private boolean checkEtiqueta;
	/**
	 * Rows shown by fillItems; once set, by the first load or by the procedencia spinner,
	 * fillItems reuses them instead of querying by tipo again.
	 */
	private List<ResolucionAviso> items;
	private ResolucionAvisosAdapter adapter;
	private ArrayAdapter<ResolucionAviso> resolucionListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conceptos);
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        
        if(savedInstanceState != null && savedInstanceState.containsKey(PARAM_CHECK_ETIQUETA))
		{
			tipo = savedInstanceState.getString(PARAM_TIPO);
			checkEtiqueta = savedInstanceState.getBoolean(PARAM_CHECK_ETIQUETA);
		}
		// Not an else branch, so when the intent carries extras their values replace the ones just
		// read from saved state.
		if(getIntent() != null)
		{
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				tipo = extras.getString(PARAM_TIPO);
				checkEtiqueta = extras.getBoolean(PARAM_CHECK_ETIQUETA);				
			}
		}
        
		actionBar.setTitle("Resoluciones");

		// For these tipo values the scanner button is hidden and the title names the list; any
		// other tipo keeps "Resoluciones" and the button.
		if(Company.isEnier() && StringUtils.isEquals(tipo, "CAUSA"))
		{
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Causas");
		}

		if(Company.isEnier() && StringUtils.isEquals(tipo, "EFECTO"))
		{
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Efectos");
		}

		if(Company.isKeyLift() && StringUtils.isEquals(tipo, "PARADO"))
		{
			ViewUtils.setVisibility(this, R.id.btnBarcode, View.GONE);
			actionBar.setTitle("Motivo da paragem");
		}
		
        getListView().setDividerHeight(2);
        
        if(Company.isExcel() && tipo != null && tipo.equals("M"))
        {
	        ViewUtils.setVisibility(this, R.id.frame_procedencia, View.VISIBLE);
	        final Spinner spinner = (Spinner) findViewById(R.id.select_procedencia);
	        if (spinner != null)
	        {
	        	spinner.setVisibility(View.VISIBLE);	
	        	// adapter is still null here because fillItems has not run yet, so the spinner is
	        	// set up once per creation.
	        	if(adapter == null)
	        	{
	        		List<ResolucionAviso> items = DataContext.getResolucionAviso().getByTipo("P");
	        		
	        		resolucionListAdapter = new ArrayAdapter<ResolucionAviso>(this, android.R.layout.simple_spinner_item, items);
	        		resolucionListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        	spinner.setAdapter(resolucionListAdapter);
		        	
		        	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		    		{
		    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    			{
		    				if(getListView() != null)
		    				{
			    				// Choosing a procedencia swaps items for that procedencia's
			    				// entries and rebuilds the list; a null item keeps the previous
			    				// rows but still rebuilds.
			    				ResolucionAviso item = resolucionListAdapter.getItem(position);
			    				if (item != null)
			    					ResolucionAvisoList.this.items = DataContext.getResolucionAviso().getByProcenceia(item.getCodigo());
			    				fillItems();
			    			}
		    			};
		    			public void onNothingSelected(AdapterView<?> arg0) {};
		    		});        		
	        	}
	        }
        }
		
        fillItems();
        
        final View button = findViewById(R.id.btnBarcode);
		button.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	IntentIntegrator integrator = new IntentIntegrator(ResolucionAvisoList.this);
				integrator.initiateScan();
		    }
		});

	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	
    	outState.putString(PARAM_TIPO, tipo);
    	outState.putBoolean(PARAM_CHECK_ETIQUETA, checkEtiqueta);
    }
    
	private void fillItems() 
	{
		if(items == null)
			items = DataContext.getResolucionAviso().getByTipo(tipo);
		// Soren gets the one-line row layout and the rest the two-line one; the adapter is
		// recreated on each call.
		adapter = new ResolucionAvisosAdapter(this, (Company.isSoren() ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2), items);
		this.setListAdapter(adapter);
    }
	
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		ResolucionAvisosAdapter adapter = (ResolucionAvisosAdapter)l.getAdapter();
		ResolucionAviso item = adapter.getItem(position);
		
		// tipo is returned with the pick so the caller can tell which kind of list answered.
		finishResolucionAviso(item);
	}
	
	private void finishConcepto(ResolucionAviso concepto) 
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra(PARAM_CODIGO, concepto.getCodigo());
		returnIntent.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
		
		setResult(RESULT_OK, returnIntent);
		this.finish();
	}
	
	private void finishResolucionAviso(ResolucionAviso item)
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra(PARAM_CODIGO, item.getCodigo());
		returnIntent.putExtra(PARAM_DESCRIPCION, item.getDescripcion());
		returnIntent.putExtra(PARAM_TIPO, tipo);
		
		setResult(RESULT_OK, returnIntent);
		this.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// finished stays false for an unreadable scan and for a valid barcode with no Concepto of
		// that codigo, so both end in the same error toast and the list stays open. Example: a
		// code matching a Concepto returns its codigo, descripcion and precio and closes the list,
		// while an unknown code only shows the toast.
		if(requestCode == IntentIntegrator.REQUEST_CODE)
		{
			boolean finished = false;
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			BarcodeInfo info = new BarcodeInfo(scanResult);
			if(info.isValid())
			{
				Concepto concepto = DataContext.getConceptos().getByCodigo(info.getBarcode());
				if(concepto != null)
				{
					finished = true;					
					Intent returnIntent = new Intent();
					returnIntent.putExtra(PARAM_CODIGO, concepto.getCodigo());
					returnIntent.putExtra(PARAM_DESCRIPCION, concepto.getDescripcion());
					returnIntent.putExtra(PARAM_IMPORTE, concepto.getPrecio());
					
					setResult(RESULT_OK, returnIntent);
					this.finish();
				}
			}
			
			if(!finished)
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show(); 
		}
	}
}
