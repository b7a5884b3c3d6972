package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * This screen shows one engrase and its current line, loads each group of photos into fixed image
 * slots, and records in the fichajes flags which required photos are present.
 */
public class FichaEngraseActivity extends Activity
	implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private Engrase engrase;	
	private LineaEngrase linea;	
	
	private boolean fichajesIns = false;
	private boolean fichajesMensual = false;	
	private boolean fichajesSemestral = false;
	private boolean fichajesTrimestral = false;
	private boolean fichajesAnual = false;

	/**
	 * This resets the selected reminder to not sent, so that it is transferred again.
	 */
	private void markAsNotSended() {
		
		ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
				    		
		// The list's tag holds the selected row index. A null tag means nothing is selected and
		// nothing is done.
		if (listRecordatorios.getTag() == null) return;
		
		int index = (Integer) listRecordatorios.getTag();

		Recordatorio recordatorio = (Recordatorio) ((RecordatoriosAdapter) listRecordatorios.getAdapter()).getItem(index);
		
		if (recordatorio != null) {
			
        	// The record is written and the user notified only when it had a transfer date.
        	// Clearing that date is what marks it as not sent, so a record already unsent is left
        	// untouched.
        	if (recordatorio.getFechaTraspaso() != null) {
        		
        		recordatorio.setFechaTraspaso(null);
        		
        		DataContext.getRecordatorios().update(recordatorio);
        		
        		Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
        	}
		}		
	}
	
	/**
	 * This refreshes the selected reminder from the sync service and then opens it for editing.
	 */
	private void editaRecordatorio() {
		
		ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);
				    		
		if (listRecordatorios.getTag() == null) return;
		
		int index = (Integer) listRecordatorios.getTag();
		final Recordatorio recordatorio = (Recordatorio) ((RecordatoriosAdapter) listRecordatorios.getAdapter()).getItem(index);
		
		// The sync for this one reminder runs off the UI thread. The editor opens in onPostExecute
		// on the UI thread whatever count is returned.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return new SyncData(FichaEngraseActivity.this)
						.checkRecordatorios(false, recordatorio.getIdDorderel());
			}

			@Override
			protected void onPostExecute(Integer result) {

				Intent intent = new Intent(FichaEngraseActivity.this, FichaRecordatorioActivity.class);
				
				intent.putExtra("CODIGO_APARATO", recordatorio.getCodigoAparato());
				intent.putExtra("ID", recordatorio.getId());

				// Request code 12 identifies this editor's result when it comes back to the
				// activity.
				startActivityForResult(intent, 12);
			}
		}.execute();
	}
	
	private void loadFotosInstalacion() {

		showCameraFoto(R.id.ivFoso, "EHO_");
		showCameraFoto(R.id.ivCabinaTecho, "ECB_");
		showCameraFoto(R.id.ivCabinaBotoneras, "ECD_");
		showCameraFoto(R.id.ivCuartoMaquinas, "ECM_");
		
		ImageView ivFoso = (ImageView) findViewById(R.id.ivFoso);
		ImageView ivCabinaTecho = (ImageView) findViewById(R.id.ivCabinaTecho);
		ImageView ivCabinaBotoneras = (ImageView) findViewById(R.id.ivCabinaBotoneras);
		ImageView ivCuartoMaquinas = (ImageView) findViewById(R.id.ivCuartoMaquinas);
				
		List<Foto> fotos = linea.getFotos();		
		
		// The list is cached on linea, so after the first load every loader reuses it without
		// querying the database. A photo stored only in the database after that is not seen until
		// linea's list is reset.
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}

		boolean hasFoto1=false, hasFoto2=false, hasFoto3=false, hasFoto4=false;
		
		// If several photos share a tipo, each is decoded in turn and the last one in the list
		// stays on screen.
		for (Foto f : fotos) {
			
			if (StringUtils.isEquals("EHO", f.getTipo())) {
				
				if (ivFoso != null) {					
			        // The decode target is the view's current size. Before layout, width and
			        // height can both be 0.
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoso.getWidth(), ivFoso.getHeight());
			        if (bitmap != null)
			        	ivFoso.setImageBitmap(bitmap);			        
			        
			        // The flag is set even when decoding returns null. The camera placeholder is
			        // then skipped and the view keeps whatever it showed before.
			        hasFoto1 = true;
				}
			}		
			else if (StringUtils.isEquals("ECB", f.getTipo())) {
				
				if (ivCabinaTecho != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaTecho.getWidth(), ivCabinaTecho.getHeight());
			        if (bitmap != null)
			        	ivCabinaTecho.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
				}
			}		
			else if (StringUtils.isEquals("ECD", f.getTipo())) {
				
				if (ivCabinaBotoneras != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaBotoneras.getWidth(), ivCabinaBotoneras.getHeight());
			        if (bitmap != null)
			        	ivCabinaBotoneras.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
			        
				}
			}
			else if (StringUtils.isEquals("ECM", f.getTipo())) {
				
				if (ivCuartoMaquinas != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCuartoMaquinas.getWidth(), ivCuartoMaquinas.getHeight());
			        if (bitmap != null)
			        	ivCuartoMaquinas.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
				}
			}
		}

		if (!hasFoto1 && ivFoso != null)
			ivFoso.setImageResource(R.drawable.ic_menu_camera);	

		if (!hasFoto2 && ivCabinaTecho != null)
			ivCabinaTecho.setImageResource(R.drawable.ic_menu_camera);	

		if (!hasFoto3 && ivCabinaBotoneras != null)
			ivCabinaBotoneras.setImageResource(R.drawable.ic_menu_camera);	

		if (!hasFoto4 && ivCuartoMaquinas != null)
			ivCuartoMaquinas.setImageResource(R.drawable.ic_menu_camera);
		
		// Fichajes
		fichajesIns = hasFoto1 && hasFoto3 && hasFoto2 && hasFoto4;		
	}
	
	private void loadFotosBCN() {

		// Capture is wired only for the periods engrase has. The image views for the other periods
		// are still filled or marked below.
		if (engrase.isMensual())
			showCameraFoto(R.id.ivMensual, "MEN_");
		
		if (engrase.isTrimestral())
			showCameraFoto(R.id.ivTrimestral, "TRI_");
		
		if (engrase.isSemestral())
			showCameraFoto(R.id.ivSemestral, "SEM_");
		
		if (engrase.isAnual())
			showCameraFoto(R.id.ivAnual, "ANU_");	

		
		ImageView ivMensual = (ImageView) findViewById(R.id.ivMensual);
		ImageView ivTrimestral = (ImageView) findViewById(R.id.ivTrimestral);
		ImageView ivSemestral = (ImageView) findViewById(R.id.ivSemestral);
		ImageView ivAnual = (ImageView) findViewById(R.id.ivAnual);
				
		List<Foto> fotos = linea.getFotos();		
		
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFotoMensual= false, hasFotoTrimestral = false, hasFotoSemestral = false, hasFotoAnual = false;
		
		for (Foto f : fotos) {
			
			if (StringUtils.isEquals("MEN", f.getTipo())) {
				
				if (ivMensual != null) {					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivMensual.getWidth(), ivMensual.getHeight());
			        if (bitmap != null)
			        	ivMensual.setImageBitmap(bitmap);	
			        
			        hasFotoMensual = true;
				}
			}		
			else if (StringUtils.isEquals("TRI", f.getTipo())) {
				
				if (ivTrimestral != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivTrimestral.getWidth(), ivTrimestral.getHeight());
			        if (bitmap != null)
			        	ivTrimestral.setImageBitmap(bitmap);
			        
			        hasFotoTrimestral = true;
				}
			}		
			else if (StringUtils.isEquals("SEM", f.getTipo())) {
				
				if (ivSemestral != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivSemestral.getWidth(), ivSemestral.getHeight());
			        if (bitmap != null)
			        	ivSemestral.setImageBitmap(bitmap);
			        
			        hasFotoSemestral = true;
				}
			}
			else if (StringUtils.isEquals("ANU", f.getTipo())) {
				
				if (ivAnual != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivAnual.getWidth(), ivAnual.getHeight());
			        if (bitmap != null)
			        	ivAnual.setImageBitmap(bitmap);
			        
			        hasFotoAnual = true;
				}
			}
		}

		// An empty slot shows the camera icon only when engrase has that period. Otherwise it
		// shows the close icon, so the slot reads as not applicable rather than pending.
		if (!hasFotoMensual && ivMensual != null) {
			
			if (engrase.isMensual())
				ivMensual.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivMensual.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}
		
		if (!hasFotoTrimestral && ivTrimestral != null) {

			if (engrase.isTrimestral())
				ivTrimestral.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivTrimestral.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}
		
		if (!hasFotoSemestral && ivSemestral != null) {
			
			if (engrase.isSemestral())
				ivSemestral.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivSemestral.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}

		if (!hasFotoAnual && ivAnual != null)	{
			
			if (engrase.isAnual())
				ivAnual.setImageResource(R.drawable.ic_menu_camera);	
			else
				ivAnual.setImageResource(R.drawable.ic_menu_close_clear_cancel);
		}
		
		// Fichajes
		fichajesAnual = hasFotoAnual;		
		fichajesMensual = hasFotoMensual;
		fichajesSemestral = hasFotoSemestral;
		fichajesTrimestral = hasFotoTrimestral;
	}
		
	private void loadFotosSello() {
		
		// The same four image views as loadFotosInstalacion are reused with SELLO prefixes, and
		// their labels are hidden below. Only one of the two loaders should drive these views at a
		// time.
		showCameraFotoSello(R.id.ivFoso, "SELLO1_");
		showCameraFotoSello(R.id.ivCabinaTecho, "SELLO2_");
		showCameraFotoSello(R.id.ivCabinaBotoneras, "SELLO3_");
		showCameraFotoSello(R.id.ivCuartoMaquinas, "SELLO4_");
		
		ViewUtils.setVisibility(this, R.id.tvFoso, View.GONE);	
		ViewUtils.setVisibility(this, R.id.tvCabinaTecho, View.GONE);	
		ViewUtils.setVisibility(this, R.id.tvCabinaBotoneras, View.GONE);	
		ViewUtils.setVisibility(this, R.id.tvCuartoMaquinas, View.GONE);	
				
		ImageView ivFoso = (ImageView) findViewById(R.id.ivFoso);
		ImageView ivCabinaTecho = (ImageView) findViewById(R.id.ivCabinaTecho);
		ImageView ivCabinaBotoneras = (ImageView) findViewById(R.id.ivCabinaBotoneras);
		ImageView ivCuartoMaquinas = (ImageView) findViewById(R.id.ivCuartoMaquinas);
				
		List<Foto> fotos = linea.getFotos();		
		
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFoto1 = false, hasFoto2 = false, hasFoto3 = false, hasFoto4 = false;
		for (Foto f : fotos) {
			
			// Stored tipos here are SELL1 to SELL4, while the capture prefixes passed above are
			// SELLO1_ to SELLO4_. The match is done against tipo exactly as written.
			if (StringUtils.isEquals("SELL1", f.getTipo())) {
				
				if (ivFoso != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoso.getWidth(), ivFoso.getHeight());
			        if (bitmap != null)
			        	ivFoso.setImageBitmap(bitmap);
			        
			        hasFoto1 = true;
				}
			}		
			else if (StringUtils.isEquals("SELL2", f.getTipo())) {
				
				if (ivCabinaTecho != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaTecho.getWidth(), ivCabinaTecho.getHeight());
			        if (bitmap != null)
			        	ivCabinaTecho.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
				}
			}		
			else if (StringUtils.isEquals("SELL3", f.getTipo())) {
				
				if (ivCabinaBotoneras != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCabinaBotoneras.getWidth(), ivCabinaBotoneras.getHeight());					
			        if (bitmap != null)
			        	ivCabinaBotoneras.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
				}
			}
			else if (StringUtils.isEquals("SELL4", f.getTipo())) {
				
				if (ivCuartoMaquinas != null) {
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivCuartoMaquinas.getWidth(), ivCuartoMaquinas.getHeight());
			        if (bitmap != null)
			        	ivCuartoMaquinas.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
				}
			}
		}		

		if (!hasFoto1 && ivFoso != null)
			ivFoso.setImageResource(R.drawable.ic_menu_camera);	
		if (!hasFoto2 && ivCabinaTecho != null)
			ivCabinaTecho.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto3 && ivCabinaBotoneras != null)
			ivCabinaBotoneras.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto4 && ivCuartoMaquinas != null)
			ivCuartoMaquinas.setImageResource(R.drawable.ic_menu_camera);
		
		// Fichajes
		fichajesIns = hasFoto1 || hasFoto2 || hasFoto3 || hasFoto4;
	}
	
	private void loadFotosReparacion(){
		
		// requireNonNull throws a NullPointerException when the spinner has no selection, so the
		// spinner must be populated before this runs.
		String csp = Objects.requireNonNull(ViewUtils.getSpinnerSelectionItem(this, R.id.select_reparacion)).toString();
		// Observations can be edited only while the exact literal "Sí" is selected. Any other
		// option disables the field.
		if(csp.equals("S\u00ed")){
			ViewUtils.setEnabled(this, R.id.observaciones_reparacion,true);
		}else{
			ViewUtils.setEnabled(this, R.id.observaciones_reparacion,false);
		}

		showCameraFoto(R.id.ivRep1, "Rep_1_");
		showCameraFoto(R.id.ivRep2, "Rep_2_");
		showCameraFoto(R.id.ivRep3, "Rep_3_");
		showCameraFoto(R.id.ivRep4, "Rep_4_");
		
		ImageView ivRep1 = (ImageView) findViewById(R.id.ivRep1);
		ImageView ivRep2 = (ImageView) findViewById(R.id.ivRep2);
		ImageView ivRep3 = (ImageView) findViewById(R.id.ivRep3);
		ImageView ivRep4 = (ImageView) findViewById(R.id.ivRep4);
				
		List<Foto> fotos = linea.getFotos();		
		
		if (fotos == null) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFoto1 = false, hasFoto2 = false, hasFoto3 = false, hasFoto4 = false;
		for (Foto f : fotos) {
			
			// Here the tipo compared includes the trailing underscore and matches the capture
			// prefix exactly. The other loaders compare without the underscore.
			if (StringUtils.isEquals("Rep_1_", f.getTipo())) {
				
					
			        // This branch has no null check on the view. A missing ivRep1 to ivRep4 would
			        // throw here and again in the placeholder checks below.
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep1.getWidth(), ivRep1.getHeight());
			        if (bitmap != null)
			        	ivRep1.setImageBitmap(bitmap);
			        
			        hasFoto1 = true;
				
			}		
			else if (StringUtils.isEquals("Rep_2_", f.getTipo())) {
				
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep2.getWidth(), ivRep2.getHeight());
			        if (bitmap != null)
			        	ivRep2.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
				
			}		
			else if (StringUtils.isEquals("Rep_3_", f.getTipo())) {
				
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep3.getWidth(), ivRep3.getHeight());					
			        if (bitmap != null)
			        	ivRep3.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
				
			}
			else if (StringUtils.isEquals("Rep_4_", f.getTipo())) {
				
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivRep4.getWidth(), ivRep4.getHeight());
			        if (bitmap != null)
			        	ivRep4.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
			}
		}		

		
		if (!hasFoto1)
			ivRep1.setImageResource(R.drawable.ic_menu_camera);	
		if (!hasFoto2)
			ivRep2.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto3)
			ivRep3.setImageResource(R.drawable.ic_menu_camera);
		if (!hasFoto4)
			ivRep4.setImageResource(R.drawable.ic_menu_camera);
	}
	
	private void loadFotosInstalacionDaber(){
		
		// The eight slots are paired by prefix. Each EGE, EGI, EEM, EEC, EMP, EMR, EFI or EFE
		// photo goes only to its own ivFoto view.
		showCameraFotoDaber(R.id.ivFoto1, "EGE_");
		showCameraFotoDaber(R.id.ivFoto2, "EGI_");
		
		showCameraFotoDaber(R.id.ivFoto3, "EEM_");
		showCameraFotoDaber(R.id.ivFoto4, "EEC_");
		
		showCameraFotoDaber(R.id.ivFoto5, "EMP_");
		showCameraFotoDaber(R.id.ivFoto6, "EMR_");
		
		showCameraFotoDaber(R.id.ivFoto7, "EFI_");
		showCameraFotoDaber(R.id.ivFoto8, "EFE_");
		
		ImageView ivFoto1 = (ImageView) findViewById(R.id.ivFoto1);
		ImageView ivFoto2 = (ImageView) findViewById(R.id.ivFoto2);
		ImageView ivFoto3 = (ImageView) findViewById(R.id.ivFoto3);
		ImageView ivFoto4 = (ImageView) findViewById(R.id.ivFoto4);
		ImageView ivFoto5 = (ImageView) findViewById(R.id.ivFoto5);
		ImageView ivFoto6 = (ImageView) findViewById(R.id.ivFoto6);
		ImageView ivFoto7 = (ImageView) findViewById(R.id.ivFoto7);
		ImageView ivFoto8 = (ImageView) findViewById(R.id.ivFoto8);
		
				
		List<Foto> fotos = linea.getFotos();		
		
		// Unlike the other loaders, this one also reloads when the cached list is empty, not only
		// when it is null. Photos saved after an empty list was cached still show up here.
		if (fotos == null || fotos.isEmpty()) {			
			fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
			linea.setFotos(fotos);
		}
		
		boolean hasFoto1 = false, hasFoto2 = false, hasFoto3 = false, hasFoto4 = false, hasFoto5 = false, hasFoto6 = false, hasFoto7 = false, hasFoto8 = false;
		for (Foto f : fotos) {
			
			if (StringUtils.isEquals("EGE", f.getTipo())) {
				
				if(ivFoto1 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto1.getWidth(), ivFoto1.getHeight());
			        if (bitmap != null)
			        	ivFoto1.setImageBitmap(bitmap);
			        
			        hasFoto1 = true;
			        
				}
			}		
			else if (StringUtils.isEquals("EGI", f.getTipo())) {
								
				if(ivFoto2 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto2.getWidth(), ivFoto2.getHeight());
			        if (bitmap != null)
			        	ivFoto2.setImageBitmap(bitmap);
			        
			        hasFoto2 = true;
			        
				}
			}		
			else if (StringUtils.isEquals("EEM", f.getTipo())) {
								
				if(ivFoto3 != null){
				
					Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto3.getWidth(), ivFoto3.getHeight());					
			        if (bitmap != null)
			        	ivFoto3.setImageBitmap(bitmap);
			        
			        hasFoto3 = true;
			        
				}
			}
			else if (StringUtils.isEquals("EEC", f.getTipo())) {
								
				if(ivFoto4 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto4.getWidth(), ivFoto4.getHeight());
			        if (bitmap != null)
			        	ivFoto4.setImageBitmap(bitmap);
			        
			        hasFoto4 = true;
			        
				}
			}
			else if (StringUtils.isEquals("EMP", f.getTipo())) {
				
				if(ivFoto5 != null){
					
					Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto5.getWidth(), ivFoto5.getHeight());
					if (bitmap != null)
						ivFoto5.setImageBitmap(bitmap);
					
					hasFoto5 = true;
					
				}
			}
			else if (StringUtils.isEquals("EMR", f.getTipo())) {

				if(ivFoto6 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto6.getWidth(), ivFoto6.getHeight());
			        if (bitmap != null)
			        	ivFoto6.setImageBitmap(bitmap);
			        
			        hasFoto6 = true;
				}
			}
			else if (StringUtils.isEquals("EFI", f.getTipo())) {
								
				if(ivFoto7 != null){
					
					Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto7.getWidth(), ivFoto7.getHeight());
					if (bitmap != null)
						ivFoto7.setImageBitmap(bitmap);
						
					hasFoto7 = true;					
					
				}
			}
			else if (StringUtils.isEquals("EFE", f.getTipo())) {

				if(ivFoto8 != null){
					
			        Bitmap bitmap = Storage.decodeFile(new File(f.getNombre()), ivFoto8.getWidth(), ivFoto8.getHeight());
			        if (bitmap != null)
			        	ivFoto8.setImageBitmap(bitmap);
			        
			        hasFoto8 = true;
				}
			}
		}

		// Only slots with a view and no photo of their tipo get the camera placeholder. No
		// fichajes flag is derived from these photos.
		if (!hasFoto1 && ivFoto1 != null){
			
			ivFoto1.setImageResource(R.drawable.ic_menu_camera);
			
		}
			
		if (!hasFoto2 && ivFoto2 != null)
			ivFoto2.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto3 && ivFoto3 != null)
			ivFoto3.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto4 && ivFoto4 != null)
			ivFoto4.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto5 && ivFoto5 != null)
			ivFoto5.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto6 && ivFoto6 != null)
			ivFoto6.setImageResource(R.drawable.ic_menu_camera);
		
		if (!hasFoto7 && ivFoto7 != null)
			ivFoto7.setImageResource(R.drawable.ic_menu_camera);		
		
		if (!hasFoto8 && ivFoto8 != null)
			ivFoto8.setImageResource(R.drawable.ic_menu_camera);
				
	}
}
