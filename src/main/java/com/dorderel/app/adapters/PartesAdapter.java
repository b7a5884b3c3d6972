/*
 * Renders report rows given as string arrays, where column position carries the meaning: 3 date, 4
 * apparatus code, 5 address, 6 town, 7 RAE, 8 reference and 9 report number. Later columns are
 * used only for some companies. The base fields are filled first, then a chain of Company checks
 * overrides text and visibility, so later checks win when several apply. A column index supplied
 * at construction selects the flag for the recovered badge.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.utils.AdapterUtils;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class PartesAdapter extends ArrayAdapter<String[]> {
	private int resource;
	private int indexRecuperadoColumn;

	/**
	 * indexRecuperadoColumn must be a valid index into every row array.
	 */
	public PartesAdapter(Context context, int resource, List<String[]> items, int indexRecuperadoColumn) {
		super(context, resource, items);
		this.resource = resource;
		this.indexRecuperadoColumn = indexRecuperadoColumn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String[] item = getItem(position);

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.resource, null);
		}
		TextView fecha = (TextView) v.findViewById(R.id.fecha);
		TextView codigoAparato = (TextView) v.findViewById(R.id.codigo_aparato);
		TextView poblacionAparato = (TextView) v
				.findViewById(R.id.poblacion_aparato);
		TextView domicilioAparato = (TextView) v
				.findViewById(R.id.domicilio_aparato);
		TextView rae = (TextView) v.findViewById(R.id.rae);
		TextView referencia = (TextView) v.findViewById(R.id.referencia);
		TextView numParteDorderel = (TextView) v.findViewById(R.id.num_parte_dorderel);
		TextView firmante = (TextView) v.findViewById(R.id.firmante);
		TextView piso = (TextView) v.findViewById(R.id.piso);
		TextView telefono = (TextView) v.findViewById(R.id.telefono);
		TextView ultimaInspeccion = (TextView) v.findViewById(R.id.ultima_inspeccion);
		TextView tipo = (TextView) v.findViewById(R.id.tipo);
        TextView ubicacion = (TextView) v.findViewById(R.id.ubicacion);
		TextView tipoApa = (TextView) v.findViewById(R.id.tipo_apa);

		// Base values are set before the company overrides, which read or replace them below.
		fecha.setText(item[3]);
		codigoAparato.setText(item[4]);
		domicilioAparato.setText(item[5]);
		poblacionAparato.setText(item[6]);
		rae.setText(item[7]);
		referencia.setText(item[8]);
		TextView numSerie = (TextView) v.findViewById(R.id.numserie);

		if (Company.isExtinsa() == true) {
			// Order matters: rae copies the town text before the town view is overwritten with the
			// address, so for Extinsa the rae view ends up showing the town.
			domicilioAparato.setText(item[5] + "\n" + item[4]);
			rae.setText(poblacionAparato.getText());
			poblacionAparato.setText(item[5]);
		}

		if (Company.isBaseQualityDoors() == true ||
				Company.isZuatzu()) {
			rae.setText("");
			rae.setVisibility(View.GONE);
		}

		if (Company.isZuatzu() ) {
			referencia.setVisibility(View.GONE);
		}

		// Column 10 is placed above the address only when the row has it and it is non-null.
		if (Company.isEnier() == true && item.length > 10 && item[10] != null) {
			domicilioAparato.setText(item[10] + "\n" + item[5]);
		}

		// INVISIBLE rather than GONE, so the reference keeps its space while its text moves into the code
		// view.
		if (Company.isDuplex() == true) {
			referencia.setVisibility(View.INVISIBLE);
			codigoAparato.setText(item[8]);
		}

		if (Company.isNexoted() == true) {
			if (numSerie != null) {
				numSerie.setVisibility(View.VISIBLE);
				numSerie.setText("Nº Serie: "
						+ AdapterUtils.getStringfromArray(item, 10));
			}
		}

		// The report number line is shown only when column 9 is non-null.
		if (item[9] != null) {
			numParteDorderel.setVisibility(View.VISIBLE);
			numParteDorderel.setText("Nº Parte: " + item[9]);
		} else {
			numParteDorderel.setVisibility(View.GONE);
		}

		// For Beltran the number line is forced visible and joined with column 1, e.g. 45 and 7
		// give "Nº Parte: 45/7".
		if (Company.isBeltran() == true) {
			numParteDorderel.setVisibility(View.VISIBLE);
			numParteDorderel.setText("Nº Parte: " + item[9] + "/" + item[1]);
		}

		// APM reads columns 11 to 16, so its rows must have at least seventeen entries.
		if (Company.isAPM() == true) {
			firmante.setVisibility(View.VISIBLE);
			firmante.setText("Firmante: " + item[11]);
			piso.setVisibility(View.VISIBLE);
			piso.setText("Piso: " + item[12]);
			telefono.setVisibility(View.VISIBLE);
			telefono.setText("Teléfono: " + item[14]);
			ultimaInspeccion.setVisibility(View.VISIBLE);
			ultimaInspeccion.setText("Último Engrase: " + item[13]);
			telefono.setVisibility(View.VISIBLE);
			telefono.setText("Teléfono: " + item[14]);
			tipo.setVisibility(View.VISIBLE);
			tipo.setText("Tipo puerta: " + item[16]);
            ubicacion.setVisibility(View.VISIBLE);
            ubicacion.setText("Ubicación: " + item[15]);
		}

		// Guarded by length, so shorter rows leave the type view as it was.
		if (Company.isValida() && item.length > 10) {
			tipo.setVisibility(View.VISIBLE);
			tipo.setText("Contrato: " + item[10]);
		}

		// For Ruiz the last-service line is hidden when column 10 is absent or null.
		if (Company.isRuiz() && item.length > 10 && item[10] != null) {
			ultimaInspeccion.setVisibility(View.VISIBLE);
			ultimaInspeccion.setText("Último Engrase: " + item[10]);
		} else if (Company.isRuiz()) {
			ultimaInspeccion.setVisibility(View.GONE);
		}

		View recuperado = v.findViewById(R.id.recuperado);
		// A value of -1 in the chosen column hides the recovered badge; any other value shows it.
		if (StringUtils.isEquals("-1", item[indexRecuperadoColumn])) {
			recuperado.setVisibility(View.GONE);
		} else {
			recuperado.setVisibility(View.VISIBLE);
		}

		// For Malift, column 10 equal to 1 marks a paused report. This runs after the recovered
		// check, so the paused badge replaces the recovered one.
		if (item.length>10 && Company.isMalift()) {
			View pausado = v.findViewById(R.id.pausado);
			if (StringUtils.isEquals("1", item[10])) {
				recuperado.setVisibility(View.GONE);
				pausado.setVisibility(View.VISIBLE);
			} else {
				pausado.setVisibility(View.GONE);
			}
		}

		if (com.dorderel.app.Company.isBamasa()
                || com.dorderel.app.Company.isABA()
                || com.dorderel.app.Company.isMeleva()
                || com.dorderel.app.Company.isReco()	) {
			// The apparatus is looked up by the code in column 4; when none is found the type line
			// is hidden.
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
			if (aparato != null) {
				// ABA and Reco show the first apparatus type field, Bamasa and Meleva the second.
				// The label text ends with a line break.
				String tipoAparato = (com.dorderel.app.Company.isABA() || com.dorderel.app.Company.isReco() ? aparato.getTipoAparato() : aparato.getTipoAparato2());
				tipoApa.setVisibility(View.VISIBLE);
				tipoApa.setText(String.format("Tipo aparato: %s\n", tipoAparato));
			} else {
				tipoApa.setVisibility(View.GONE);
			}
		}

		return v;
	}
}
