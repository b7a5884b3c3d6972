/*
 * Spinner adapter over a list of Zona values that shows each entry as its code and description,
 * and finds entries or positions by code. Counts and lookups read the list reference passed to the
 * constructor.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.Zona;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class ZonaSpinAdapter extends ArrayAdapter<Zona>
{

	private final Context context;
	private final List<Zona> values;

	public ZonaSpinAdapter(Context context, int layoutId, List<Zona> values)
	{
		super(context, layoutId, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount()
	{
		return values.size();
	}

	@Override
	public Zona getItem(int position)
	{
		return values.get(position);
	}

	/**
	 * Matches on code with equals, skipping elements with a null code; getPosition
	 * compares through StringUtils instead.
	 */
	public Zona getItem(String value) {
		for(Zona element : values) {
			if(element.getCodigo() != null && element.getCodigo().equals(value)){
				return element;
			}
		}

		return null;
	}

	public int getPosition(String codigo){
		// Returns the first index whose code matches by StringUtils.isEquals, or -1 when none
		// does.
		int pos = -1;
		for(int i = 0; i < values.size(); i++) {
			if(StringUtils.isEquals(values.get(i).getCodigo(), codigo)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	@Override
	public long getItemId(int position)
	{
		Zona item = getItem(position);
		// A null element yields id 0 instead of a NullPointerException.
		return item != null ? item.getId() : 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView itemView;

		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The text1 TextView of the platform row layout is returned as the item view, and a
			// recycled view is searched for the same id.
			itemView = (TextView)inflater.inflate(android.R.layout.simple_spinner_item, null).findViewById(android.R.id.text1);
		} else {
			itemView = (TextView)convertView.findViewById(android.R.id.text1);
		}
		itemView.setText(getCodeDescription(getItem(position)));
		return itemView;
	}
				
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView itemView;

		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dropdown uses the one-line dropdown layout but the same label text as the closed
			// spinner.
			itemView = (TextView)inflater.inflate(android.R.layout.simple_dropdown_item_1line, null).findViewById(android.R.id.text1);
		} else {
			itemView = (TextView)convertView.findViewById(android.R.id.text1);
		}
		itemView.setText(getCodeDescription(getItem(position)));
		return itemView;
	}


	private String getCodeDescription(Zona zona) {
		// A null code shows the description alone. Otherwise the two are joined, so code N1 with
		// description Norte gives N1 - Norte.
		return zona.getCodigo() == null ?
				zona.getDescripcion() :
				String.format("%s - %s", zona.getCodigo(), zona.getDescripcion());
	}
}
