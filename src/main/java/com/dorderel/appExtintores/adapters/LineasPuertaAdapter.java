/*
 * Lists LineaPuertaDto items in the platform's two-line list layout, with the code and description
 * joined by " - " on the first line and getL_DOM() on the second. Items come from the base
 * ArrayAdapter storage, with no filter of its own.
 */
package com.dorderel.appExtintores.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.pci.LineaPuertaDto;

import java.util.List;

public class LineasPuertaAdapter extends ArrayAdapter<LineaPuertaDto> {

	public LineasPuertaAdapter(Context context, List<LineaPuertaDto> items) {
		super(context, android.R.layout.simple_list_item_2,items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final LineaPuertaDto lineaPuerta = this.getItem(position);
		
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when there is no recycled row; both texts are set again below.
			v = vi.inflate(android.R.layout.simple_list_item_2, null);
		}
		
		// Lineas 1 y 2
		TextView descripcion = (TextView)v.findViewById(android.R.id.text1);
		TextView domicilio = (TextView)v.findViewById(android.R.id.text2);
		// %s prints null as "null", so a null code with description "X" shows "null - X".
		descripcion.setText(String.format("%s - %s", lineaPuerta.getL_CODPUE(), lineaPuerta.getL_DES()));
		domicilio.setText(lineaPuerta.getL_DOM());
		
		return v;
	}
}
