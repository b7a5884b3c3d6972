/*
 * Shows each Verifylist item's description and a label for its numeric result code. Unless the
 * adapter is read-only, tapping a row lets the user pick a new result, which is written straight
 * into the item before the list redraws.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Verifylist;

import java.util.List;

public class VerifylistAdapter extends ArrayAdapter<Verifylist>
{
	int resource;
	boolean readOnly;
	public VerifylistAdapter(Context context, int resource, List<Verifylist> objects, boolean readOnly)
	{
		super(context, resource, objects);
		this.resource = resource;
		this.readOnly = readOnly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Verifylist vl = getItem(position);
		
		View newView;

		if (convertView == null) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			newView = li.inflate(resource, null);

		} else {
			newView = convertView;
		}

		TextView txtText = (TextView) newView.findViewById(R.id.text);
		TextView txtResult = (TextView) newView.findViewById(R.id.result);
		
		txtText.setText(vl.getDescripcion());
		
		int result = vl.getResult();
		// Codes 1, 2 and 3 each have their own label. Any other value, including 0, shows as not
		// checked.
		switch(result){
			case 1:
				txtResult.setText("OK");
				break;
			case 2:
				txtResult.setText("No OK");
				break;
			case 3:
				txtResult.setText("No procede");
				break;
			default:
				txtResult.setText("No comprobado");
				break;
		}
		
		if(!readOnly){

			// The item is stored as the view's tag so that the click handler acts on whatever item
			// the row shows at the moment it is tapped.
			newView.setTag(vl);
			newView.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					final Verifylist clickedItem = (Verifylist)v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("Opciones").setItems(R.array.verifylist_result, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The index picked in R.array.verifylist_result is stored as the
							// result code, so that array's order must match the switch above.
							// Picking index 2 stores 2, and the row then reads No OK.
							clickedItem.setResult(which);
							notifyDataSetChanged();
						}
						
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				
			});
		}
		return newView;
	}

}
