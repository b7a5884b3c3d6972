/*
 * Shows warehouse material lines, each with its article code and stock, four quantity texts and,
 * when the adapter is editable, buttons that change the requested quantity or open a numeric
 * dialog. getView fills each row and wires listeners that fetch the line again through the
 * position stored in each button's tag. Every change edits the LineaMaterialAlmacen in place and
 * then calls notifyDataSetChanged to redraw the list. When asignar is true the up, down and remove
 * buttons are hidden, the fourth text shows the transfer quantity, and the dialog edits
 * cantidadTraspaso instead of the requested and pending quantities.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class MaterialesAlmacenAdapter extends ArrayAdapter<LineaMaterialAlmacen> {

	int resource;
	/**
	 * When true, no click listeners are attached here and up, down and remove are hidden; the
	 * quantity button stays visible only in asignar mode.
	 */
	boolean readOnly;
	/**
	 * The same list passed to the superclass; the remove listener and findByCodigoArticulo work on
	 * it directly.
	 */
	List<LineaMaterialAlmacen> items;
	boolean asignar;
	
	public MaterialesAlmacenAdapter(Context context, int resource, List<LineaMaterialAlmacen> items, boolean readOnly, boolean asignar) {
		super(context, resource, items);
		this.resource = resource;
		this.readOnly = readOnly;
		this.items = items;
		this.asignar = asignar;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// LineaMaterial variable:
		final LineaMaterialAlmacen item = getItem(position);
		
		// Inflater layout:
		View view = convertView;	    
		if (view == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}
		
		// Find controls:
		final TextView codigo = (TextView)view.findViewById(R.id.codigo);
		TextView descripcion = (TextView)view.findViewById(R.id.descripcion);
		TextView can1 = (TextView)view.findViewById(R.id.can1);
		TextView can2 = (TextView)view.findViewById(R.id.can2);
		TextView can3 = (TextView)view.findViewById(R.id.can3);
		TextView can4 = (TextView)view.findViewById(R.id.can4);
		final ImageButton btnCan = (ImageButton)view.findViewById(R.id.btnCan);
		
		// Set codigo with stock:
		if (item.getStock() > 0.00) {
			// Only stock strictly above zero prints its value; for example, stock 0.0 gives "code
			// - (Sin Stock)".
			codigo.setText(item.getCodigoArticulo() + " - (Stock: " + item.getStock() + ")");
		}
		else {
			codigo.setText(item.getCodigoArticulo() + " - (Sin Stock)");
		}
		
		// Set readonly view:
		descripcion.setText(item.getDescripcionArticulo());
		can1.setText("Cant. Solicitada: " + String.valueOf(item.getCantidad()));
		if (!Company.isInyman()) {
			can2.setText("Cant. Entregada: " + String.valueOf(item.getCantidad2()));
		} else {
			can2.setText("Cant. Disponible: " + String.valueOf(item.getCantidad2()));
		}
		can3.setText("Cant. Pendiente: " + String.valueOf(item.getCantidad3()));
		if (!Company.isAsvall()) {
			if (!asignar) {
				can4.setText("Cant. Salida: " + String.valueOf(item.getCantidadSalida()) + "\n");
			}
			else {
				can4.setText("Cant. Traspaso: " + String.valueOf(item.getCantidadTraspaso()) + "\n");
			}
		}
		else {			
			can4.setVisibility(View.GONE);
		}
		
		// Set events and static data:
		final ImageButton btnUp = (ImageButton)view.findViewById(R.id.btnUp);
		final ImageButton btnDown = (ImageButton)view.findViewById(R.id.btnDown);
		final ImageButton btnRemove = (ImageButton)view.findViewById(R.id.btnRemove);
		
		// Down starts disabled at a quantity of 1 or less, so this button cannot take the
		// requested quantity below 1.
		if (item.getCantidad() <= 1) {
			btnDown.setEnabled(false);
		}
		else {
			btnDown.setEnabled(true);
		}
		
		
		
		if (!this.readOnly) {
			
			if (!asignar) {
				// Event for buttonUp...
				btnUp.setTag(position);
				// Up adds 1 to both the requested and the pending quantity, so 3 and 2 become 4
				// and 3, and it marks the line as modified with -1.
				btnUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer pos = (Integer)v.getTag();
						LineaMaterialAlmacen item = getItem(pos);
						item.setCantidad(item.getCantidad()+1);
						item.setCantidad3(item.getCantidad3()+1);				
						item.setModificado(-1);
						notifyDataSetChanged();
						
						// Re-enables down once the quantity rises above 1, in case the row was
						// drawn with down disabled.
						if (item.getCantidad() > 1) {
							btnDown.setEnabled(true);
						}
					}
				});

				// Event for buttonDown...
				btnDown.setTag(position);
				btnDown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer pos = (Integer)v.getTag();
						LineaMaterialAlmacen item = getItem(pos);
						item.setCantidad(item.getCantidad()-1);
						item.setCantidad3(item.getCantidad3()-1);
						item.setModificado(-1);
						notifyDataSetChanged();
						
						// Reaching exactly 1 disables down, so the next click cannot take the
						// quantity to 0.
						if (item.getCantidad() == 1) {
							btnDown.setEnabled(false);
						}
					}
				});
				
				// Event for buttonRemove...
				btnRemove.setTag(position);
				btnRemove.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer pos = (Integer)v.getTag();
						LineaMaterialAlmacen item = getItem(pos);
						// Only a line with a positive id is deleted through DataContext; a line
						// with id 0 or less is only dropped from the list.
						if (item.getId() > 0) {
							DataContext.getMaterialesAlmacen().deleteLinea(item);	
						}
						items.remove(item);
						notifyDataSetChanged();
					}
				});
			}
			else {
				btnUp.setVisibility(View.GONE);
				btnDown.setVisibility(View.GONE);
				btnRemove.setVisibility(View.GONE);
			}

			// The quantity dialog is wired in both modes, reading the item by its tagged position
			// at click time.
			btnCan.setTag(position);
			btnCan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer pos = (Integer)v.getTag();
					LineaMaterialAlmacen item = getItem(pos);
					editCantidad(item);	
				}
			});
		}
		else {
			// Hide all controls:
			btnUp.setVisibility(View.GONE);
			btnDown.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
			if (!asignar){
				btnCan.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Scans the list in order and returns the first line whose article code matches under
	 * StringUtils.isEquals; a null code or no match gives null.
	 */
	public LineaMaterialAlmacen findByCodigoArticulo(String codigoArticulo) {
		
		if (codigoArticulo == null) return null;
		
		for (LineaMaterialAlmacen linea : items) {
			if (StringUtils.isEquals(codigoArticulo, linea.getCodigoArticulo())) {
				return linea;
			}
		}
		
		return null;
	}
	
	public void editCantidad(String codigoArticulo) {
		if (codigoArticulo == null) return;
		// An unknown code yields null here, and the overload below then returns without opening a
		// dialog.
		LineaMaterialAlmacen item = findByCodigoArticulo(codigoArticulo);
		editCantidad(item);
	}
	
	/**
	 * The dialog is not cancelable, so only the two buttons close it. In asignar mode it is
	 * prefilled with the pending quantity, otherwise with the requested quantity.
	 */
	public void editCantidad(final LineaMaterialAlmacen item) {
		
		if (item == null) return;
		
		// Get current context:
		Context context = getContext();
		
		// Create dialog builder:
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// Create the linear layout programmatically:
		final LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);

		// Create text view and text editor:
		final EditText input = new EditText(context);
		input.setGravity(Gravity.RIGHT);
		input.setText(String.valueOf(asignar ? item.getCantidad3() : item.getCantidad()));
		// Number input accepts digits only, so the typed value is always a whole number.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSelectAllOnFocus(true);

		// Add components to root panel:
		panel.addView(input);
		builder.setView(panel);
		
		// Create dialog information:
		builder.setMessage("Cantidad").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {						    		
				try {
					String cant = input.getText().toString();
					// An empty field throws NumberFormatException here and ends in the toast
					// without changing the item.
					double can = Double.valueOf(cant);
					if (asignar) {
						// Accepts 0 up to the requested quantity; for example, with 5 requested, 5
						// is stored and 6 raises the error toast.
						if (can >=0 && can <= item.getCantidad()) {						
							item.setCantidadTraspaso(can);
						}
						else {
							throw new Exception("Cantidad incorrecta!");
						}
					}
					else {
						// Outside asignar mode the value replaces both the pending and the
						// requested quantity, with no range check.
						item.setCantidad3(can);
						item.setModificado(-1);
						item.setCantidad(can);
					}
				} 
				catch (Exception ex) {
					Toast.makeText(input.getContext(), "Cantidad incorrecta!", Toast.LENGTH_LONG).show();			    			    	
				}
				// Runs after both success and failure, so the row shows whatever state the item
				// ends in.
				notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
