package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Aviso;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.TipoAviso;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import java.util.Date;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener{
	private boolean isAsvall;
	private Aviso aviso;
	private LineaAviso linea;
	private Aparato aparato;
	
	//Saves the observations on the photo of the line with the given id
	private void AsignaObservacionesFoto(int idFoto, String observaciones){
		// Ids of zero or below never match a stored photo, so return before reloading the photos.
		if(idFoto<=0) return;
		
		loadFotos();
		if(linea.getFotos()==null) return;
		for(Foto foto:linea.getFotos()){
			if(foto.getId()==idFoto){
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				// Only the first photo with the id is updated.
				break;
			}
		}
	}
	
	//Select Tipo Descripcion Aviso
	private void selectTipoAviso() {
		try {
			final List<TipoAviso>tipos = DataContext.getTipoAviso().getAll();
	        if (tipos == null) return;
	    	String[] list=DataContext.getTipoAviso().getFriendlyList(tipos);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    	builder.setTitle("Tipo Descripción");
	    	// Duplex shows a different title; the second setTitle replaces the first.
	    	if(Company.isDuplex()) builder.setTitle("Tipo de Servicio");
	    	
	    	builder.setItems(list, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// which indexes tipos directly, so the friendly list must keep the same order
			    	// and length as tipos.
			    	TipoAviso aviso=tipos.get(which);
			    	FichaTrabajosInternosActivity.this.aviso.setTipoDescripcion(aviso.getCodigo());
			        FichaTrabajosInternosActivity.this.aviso.setMotivo(aviso.getDescripcion());
			        loadModel();
			    }
	    	});
	    	
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.avisos_reasign_error, Toast.LENGTH_LONG).show();
			Log.e(FichaTrabajosInternosActivity.class.getSimpleName(), e);
		}
	}
	
	//Cambiar Aparato
	private void changeAparato(String codigo, final String barcode, String mensaje) {
		// An unknown device code does nothing: no dialog opens and the current device stays.
		final Aparato newAparato=DataContext.getAparatos().getByCodigoAparato(codigo);
		if(newAparato==null) return;
		
		String defaultMessage=getString(R.string.msg_cambiar_aparato);
		// An empty or null message falls back to the default change-device text.
		final String message=StringUtils.isEmpty(mensaje)?defaultMessage:mensaje;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					FichaTrabajosInternosActivity.this.aparato=newAparato;
					
					// Keep only the first code ever replaced, so after several changes the
					// original device code is still the one recorded as previous.
					if(FichaTrabajosInternosActivity.this.aviso.getCodigoAparatoAnterior()==null) {
						FichaTrabajosInternosActivity.this.aviso.setCodigoAparatoAnterior(FichaTrabajosInternosActivity.this.aviso.getCodigoAparato());
					}
					
					FichaTrabajosInternosActivity.this.aviso.setCodigoAparato(FichaTrabajosInternosActivity.this.aparato.getCodigoAparato());
					FichaTrabajosInternosActivity.this.aviso.setNombreAparato(FichaTrabajosInternosActivity.this.aparato.getNombreAparato());
					FichaTrabajosInternosActivity.this.aviso.setDomicilioAparato(FichaTrabajosInternosActivity.this.aparato.getDomicilioAparato());
					FichaTrabajosInternosActivity.this.aviso.setCodigoPostalAparato(FichaTrabajosInternosActivity.this.aparato.getCodigoPostalAparato());
					FichaTrabajosInternosActivity.this.aviso.setPoblacionAparato(FichaTrabajosInternosActivity.this.aparato.getPoblacionAparato());
					FichaTrabajosInternosActivity.this.aviso.setReferenciaAparato(FichaTrabajosInternosActivity.this.aparato.getReferenciaAparato());
					
					// Clear both check-ins before any new one is set: a check-in made on the old
					// device does not carry over, and without a valid barcode the line stays
					// unmarked.
					FichaTrabajosInternosActivity.this.linea.setMarcaje(null);
					FichaTrabajosInternosActivity.this.linea.setTipoMarcaje(null);
					FichaTrabajosInternosActivity.this.linea.setMarcaje2(null);
					FichaTrabajosInternosActivity.this.linea.setTipoMarcaje2(null);

					if(!StringUtils.isEmpty(barcode)) {
						BarcodeInfo info=new BarcodeInfo(barcode);
						// Only a barcode that parses as valid stamps the line with the current
						// time and the barcode suffix as check-in type; an invalid one leaves both
						// fields null.
						if(info.isValid()){
							FichaTrabajosInternosActivity.this.linea.setMarcaje(new Date());
							FichaTrabajosInternosActivity.this.linea.setTipoMarcaje(info.getSufix());
						}
					}
					// The change is written to the database only when isAsvall is set; otherwise
					// the new device lives only in the in-memory aviso and linea.
					if(FichaTrabajosInternosActivity.this.isAsvall) {
						DataContext.getAvisos().update(FichaTrabajosInternosActivity.this.aviso);
						DataContext.getAvisos().update(FichaTrabajosInternosActivity.this.linea);
					}
					loadModel();
					
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void addArticulo(String codigo, String descripcion, String observacion, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean sinCargo, boolean pendiente, String lote, String serie) {
		Articulo articulo=null;
		if (codigo != null) {
			articulo = DataContext.getArticulos().getById(codigo);
		}
		
		// An unknown code with a description still adds a material as a free-text article; with
		// neither, articulo stays null and is passed as null.
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
    	
    	linea.addMaterial(articulo, observacion, facturable, vandalismo, garantia, cantidad, sinCargo, pendiente, lote, serie, null, false);
    	
    	//Refresh List
    	final ListView materiales = (ListView) findViewById(R.id.list_materiales);
		// The list may be absent from the current layout, so only refresh its adapter when found.
		if(materiales!=null) ((MaterialesAdapter)materiales.getAdapter()).notifyDataSetChanged();
		
		// Vandalism sets the line flag but never clears it, so one vandalism material marks the
		// whole line.
		if(vandalismo) linea.setVandalismo(true);
	}
}
