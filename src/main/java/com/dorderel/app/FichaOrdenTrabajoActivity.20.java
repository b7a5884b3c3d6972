package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.models.LineaOT;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

public class FichaOrdenTrabajoActivity extends Activity 
							implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {
	
	private LineaOT linea;

	private void updateModelRamasest() {
	}
	
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Selecting an incidence discards an existing customer signature
			if (linea.getIncidenciaFirma() == 0 && position > 0) {
				// The signature is cleared only when the incidence flag is 0, a non-first item is
				// chosen and a customer signature date exists; position 0 never clears it.
				if (linea.getFechaFirmaCliente() != null) {
					linea.setFechaFirmaCliente(null);
					// The path is built from the operator code and line id, e.g. operator 12 and
					// id 345 give root + "/ots/O12_345", and must match the path used to store the
					// signature.
					String fullSignPathCustomer = Company.getRootPath() + "/ots/O"
							+ linea.getCodigoOperario() + "_" + String.valueOf(linea.getId());
					Storage.deleteFirma(fullSignPathCustomer);
					// The image view is refilled from the same path after deletion so the screen
					// stops showing the removed signature.
					ViewUtils.fillImage(FichaOrdenTrabajoActivity.this, R.id.sign_customer, fullSignPathCustomer);
				}
			}
			// For this company, choosing position 5 turns the home action into a save button that
			// calls doAccept.
			if (Company.isAlapont() && position == 5) {
				ActionBar actionBar = (ActionBar) FichaOrdenTrabajoActivity.this.findViewById(R.id.actionbar);
				actionBar.setHomeAction(new SaveOrdenTrabajoAction());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Action bar button that saves the work order through doAccept.
	 */
	private class SaveOrdenTrabajoAction extends ActionBar.AbstractAction {

		public SaveOrdenTrabajoAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			FichaOrdenTrabajoActivity.this.doAccept();
		}
		
	}
	
	private class OTInfoAction extends ActionBar.AbstractAction {

		public OTInfoAction() {
            super(R.drawable.ic_menu_notifications);
        }

        @Override
        public void performAction(View view) {
        	loadOTInfo();
        }
		
	}
	
	private class OTVerGesdoc extends ActionBar.AbstractAction {

		public OTVerGesdoc() {
            super(R.drawable.ic_menu_info_details);
        }

        @Override
        public void performAction(View view) {
        	loadOTGesDoc();
        }
		
	}
	
	private class ShowMapAction extends ActionBar.AbstractAction {

		public ShowMapAction() {
            super(R.drawable.ic_menu_mylocation);
        }

        @Override
        public void performAction(View view) {
        	doMapView();
        }
		
	}
	
	private class CancelOrdenTrabajoAction extends ActionBar.AbstractAction {

		public CancelOrdenTrabajoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
        	doCancel();
        }
		
	}

	
}
