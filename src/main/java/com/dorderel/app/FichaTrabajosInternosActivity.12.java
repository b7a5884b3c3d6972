package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaAviso;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener,
		ICodigoAparato, OnEditContactoListener {

	private Aviso aviso;
	private LineaAviso linea;
	private Aparato aparato;
	private String onlineInfo;
	private String numFac;
	
	private void updateContact(String cargo, int viewNombre, int viewPiso, int viewTelefono, int viewEmail) {
		if (null == aparato || null == aparato.getContactos())
			return ;

		Contacto contacto = null;
		// Only the first contact whose cargo matches, ignoring case, is updated.
		for (Contacto c : this.aparato.getContactos()) {
			if (cargo.equalsIgnoreCase(c.getCargo())) {
				contacto = c;
				break;
			}
		}

		String nombre = ViewUtils.getStringView(this, viewNombre, null);
		String piso = ViewUtils.getStringView(this, viewPiso, null);
		String telefono = ViewUtils.getStringView(this, viewTelefono, null);
		String email = ViewUtils.getStringView(this, viewEmail, null);

		if (null == contacto) {
			// A new contact is created only if name, floor or phone has a value; an email alone is
			// not enough.
			if (StringUtils.isEmpty(nombre)
				&& StringUtils.isEmpty(piso)
				&& StringUtils.isEmpty(telefono))
				return ;
			
			contacto = new Contacto();
			contacto.setFecha(new Date());
			contacto.setCodigoCliente(aparato.getCodigoCliente());
			contacto.setCodigoAparato(aparato.getCodigoAparato());
			contacto.setCargo(cargo);
			contacto.setEmail(email);
			aparato.getContactos().add(contacto) ;
		}

		// Nothing changes when all four fields already match, so an unchanged contact keeps its
		// transfer date.
		if (StringUtils.isEquals(nombre, contacto.getNombre())
			&& StringUtils.isEquals(piso, contacto.getPiso())
			&& StringUtils.isEquals(telefono, contacto.getTelefono())
			&& StringUtils.isEquals(email, contacto.getEmail())
			)
			return ;

		contacto.setNombre(nombre);
		contacto.setPiso(piso);
		contacto.setTelefono(telefono);
		contacto.setEmail(email);
		// Clearing the transfer date marks the contact as changed so it is sent again.
		contacto.setFechaTraspaso(null);
	}

	private void selectContacto(final boolean isAsignarContacto, final boolean emails) {
		try {

			if (null == aparato)
				return ;

			// The form is written back to the model first so contacts edited on screen are in
			// aparato before the list is read.
			updateModel();
			
			List<Contacto> contactos = aparato.getContactos();
			if (contactos == null || contactos.size() == 0) {
				contactos = DataContext.getContactos()
						.getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
				// The aviso's contact person is added as an extra nameless-cargo entry so it can
				// be picked too.
				if (Company.isAcsa() && !StringUtils.isEmpty(aviso.getPersonaContacto())) {
					final Contacto c = new Contacto();
					c.setNombre(aviso.getPersonaContacto());
					contactos.add(c);
				}
				aparato.setContactos(contactos);
			}

			if (contactos == null || contactos.size() == 0) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final String[] items = StringUtils.getContactosFriendlyList(contactos, emails);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!emails) {
						// The index maps into aparato.getContactos(), which is the same list the
						// dialog items were built from, so both must stay in the same order and
						// size.
						Contacto contacto = aparato.getContactos().get(which);
						if (!isAsignarContacto) {
							linea.setFirmante(contacto.getNombre());
							linea.setPisoFirmante(contacto.getPiso());
						} else {
							aviso.setPersonaContacto(contacto.getNombre());
							aviso.setTelefonoContacto(contacto.getTelefono());
							aviso.setPisoContacto(contacto.getPiso());
						}
					} else {
						linea.setEmailPDA(items[which]);
					}
					loadModel();
				}
			});
			builder.create().show();

		} catch (Exception e) {
			Log.e("FichaTrabajosInternosActivity", e);
		}
	}
	
	private void getUltimoEngrase(final String aparatoId) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {				
				return new SyncData(FichaTrabajosInternosActivity.this).checkUltimoEngraseRealizado(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Empty replies and replies of 200 characters or more are ignored, and the screen
				// is reloaded only for accepted ones.
				if (!StringUtils.isEmpty(result) && result.length() < 200) {
					onlineInfo = result;
					loadModel();
				}
			}
    		
    	}.execute(aparatoId);
	}

	private void getNumFacturas(final String aviso) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {				
				return new SyncData(FichaTrabajosInternosActivity.this).checkNumFacturas(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Same filter as the grease check, but the screen is not reloaded here, so numFac
				// only shows on the next loadModel.
				if (!StringUtils.isEmpty(result) && result.length() < 200) {
					numFac = result;
				}
			}
    		
    	}.execute(aviso);
	}
}
