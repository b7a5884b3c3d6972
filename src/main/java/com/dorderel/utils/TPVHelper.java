/*
 * Starts a card or Bizum payment for a Factura by opening OnlineActivity on a payment path built
 * from the invoice and the optional work details. When an invoice has a reference but no state
 * yet, building a helper fetches its payment state in the background and hands it to the Callback.
 * pagoTPV first decides whether a fresh reference is needed. If one is, it asks SyncData for it
 * off the main thread, reports it through the Callback and only then calls iniciaPagoTPV.
 */
package com.dorderel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorderel.app.OnlineActivity;
import com.dorderel.models.Factura;
import com.dorderel.service.SyncData;

public class TPVHelper {

	/**
	 * Receives results on the main thread from onPostExecute: a new reference from pagoTPV and a
	 * payment state from actualizaEstadoTPV.
	 */
	public interface Callback {
		void setReferencia(String ref);
		void setEstado(String estado);
	}
	
	private final Context context;
	private final Factura   factura;
	private final String   tipo;
	
	private final Callback callback;
	
	private String cliente;
	private String telefono;
	private String nombre;
	private String observaciones;
	/**
	 * These amounts start at 0.0, so the short constructor sends zeros in the payment path rather
	 * than the text null.
	 */
	private Double materiales = 0.0;
	private Double manoObra = 0.0;
	private Double desplazamiento = 0.0;
	
	public TPVHelper(Context context, Factura factura, String tipo, Callback callback) {
		this.context = context;
		this.factura = factura;
		this.tipo    = tipo;
		this.callback = callback;

		// Only an invoice with a reference but no state needs a lookup; it runs asynchronously, so
		// the state arrives later through the callback.
		if (StringUtils.isEmpty(factura.getEstadoTPV()) && !StringUtils.isEmpty(factura.getReferencia()))
			actualizaEstadoTPV();		
	}
	
	public TPVHelper(Context context, Factura factura, String tipo, Callback callback, 
			String cliente, String telefono, String observaciones, String nombre, 
			Double materiales, Double manoObra, Double desplazamiento) {
		this.context = context;
		this.factura = factura;
		this.tipo    = tipo;
		this.callback = callback;
		this.cliente = cliente;
		this.telefono = telefono;
		this.nombre = nombre;
		this.observaciones = observaciones;
		this.manoObra = manoObra;
		this.materiales = materiales;
		this.desplazamiento = desplazamiento;

		if (StringUtils.isEmpty(factura.getEstadoTPV()) && !StringUtils.isEmpty(factura.getReferencia()))
			actualizaEstadoTPV();		
	}
		
	
	public void pagoTPV() {
		pagoTPV(false);
	}
	
	public void pagoTPV(boolean bizum) {
		
		// A reference that already has a payment state is discarded so a new one is requested
		if (!StringUtils.isEmpty(factura.getEstadoTPV()) && !StringUtils.isEmpty(factura.getReferencia()))
			factura.setReferencia(null);
		
		// iniciaPagoTPV runs from onPostExecute, after setReferencia, because it reads the
		// reference from factura; the new value reaches the URL only if the callback has stored it
		// there.
		if (StringUtils.isEmpty(factura.getReferencia())) {

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... arg0) {
					SyncData data = new SyncData(context);
					return data.getNuevaReferenciaTPV(tipo);		
				}

				@Override
				protected void onPostExecute(String result) {
					callback.setReferencia(result);
					iniciaPagoTPV(bizum);
				}
				
			}.execute();
		}
		else {
			iniciaPagoTPV(bizum);
		}
	}

	public void iniciaPagoTPV(boolean bizum) {

		// With the state cleared, a later pagoTPV keeps this reference instead of discarding it,
		// unless a state is set again.
		factura.setEstadoTPV(null);
		
		String titulo = "Pago Parte de Trabajo";
		// A gives the notice title and E gives the maintenance title; any other tipo, null
		// included, keeps the work-order title.
		if (StringUtils.isEquals("A", tipo))
			titulo = "Parte de Aviso";
		else if (StringUtils.isEquals("E", tipo))
			titulo = "Parte de Mantenimiento";
	
		Intent i = new Intent(context, OnlineActivity.class);
		i.putExtra("PARAM_TITLE", titulo);
		// Text values are URI-encoded, yet a null field still appears as the text "null" and a
		// Double as, say, "12.5".
		i.putExtra("PARAM_ACTION", "/TPV/Pago?referencia=" + Uri.encode(factura.getReferencia()) + 
				"&importe=" + factura.getImporteTotalIva() + 
				"&cliente=" + Uri.encode(this.cliente) +
				"&nombre=" + Uri.encode(this.nombre) +
				"&telefono=" + Uri.encode(this.telefono) +
				"&observaciones=" + Uri.encode(this.observaciones) +
				"&desplazamiento=" + this.desplazamiento +
				"&manoObra=" + this.manoObra +
				"&materiales=" + this.materiales +
				"&bizum=" + bizum
				);
		i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);					
		context.startActivity(i);		
	}
	
	public void actualizaEstadoTPV() {
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... arg0) {
				SyncData data = new SyncData(context);
				return data.getEstadoTPV(factura.getReferencia());				
			}

			@Override
			protected void onPostExecute(String result) {
				callback.setEstado(result);
			}

		}.execute();
	}
}
