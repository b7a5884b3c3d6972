/*
 * Shows a map in one of four modes taken from the VIEW_TYPE extra: a single device, the device
 * with the live GPS position, the operator's lubrication jobs, or jobs near the current position.
 * onCreate asks for the map asynchronously and may start a LocationHelper. onMapReady then places
 * the device and job markers, and Handler messages feed each GPS fix into setCurrentPoint. Devices
 * stored at (0,0) are geocoded from their address, and the coordinates found are written back and
 * flagged for transfer. In the device modes the save action stores the last known point on the
 * device.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.LocationHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.ViewUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class MapViewActivity extends FragmentActivity implements OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener {

	private static final String TAG = "MapViewActivity";

	public static final String CODIGO_APARATO = "codigoAparato";
	public static final String ADDRESS = "address";
	public static final String VIEW_TYPE = "view_type";

	public static final int VIEW_APARATO = 0; 
	public static final int VIEW_GPS = 1;
	public static final int VIEW_ENGRASES = 2;
	public static final int VIEW_ENGRASES_PROXIMOS = 3;

	/**
	 * Padding in pixels kept between the marker bounds and the map edges when the camera is fitted
	 * to the nearby jobs.
	 */
	public static final int PADDING_FROM_LIMITS = 100;

	private int viewType;

	private GoogleMap map;
	private String codigoAparato;
	private String address;
	/**
	 * True until the next GPS fix is handled. It is reset on resume and after a returning activity
	 * so that the next fix recreates the position marker and recenters.
	 */
	private boolean isFirst;
	private Marker gpsOverlay;
	private LocationHelper locationHelper;

	private ArrayList<Aparato> engrases;

	private boolean showEngrasesProximos;

	/**
	 * The point shown last, from the device location or the latest GPS fix. saveModel stores it.
	 */
	private LatLng lastPoint = null;
	/**
	 * Set after a job is opened or a result returns, so the next first fix fetches the nearby jobs
	 * again.
	 */
	private boolean reload = false;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Mensaje 1: nueva posicion en microgrados
			if(msg.what == LocationHelper.MSG_LOCATION){
				// LocationHelper sends coordinates as integer microdegrees, so 40416775 becomes
				// 40.416775 degrees.
				double lat = msg.arg1 / 1E6; 
				double lng = msg.arg2 / 1E6;
				LatLng point = new LatLng(lat, lng);
				setCurrentPoint(point);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.mapa_title));
		actionBar.addAction(new CancelAction());

		try{
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);

			isFirst = true;

			Bundle extras = getIntent().getExtras();
			if(extras != null){
				viewType = extras.getInt(VIEW_TYPE, VIEW_APARATO);

				// The two job modes get no save action and only track GPS. The device and GPS
				// modes also read the device code and address and offer saving.
				if(viewType != VIEW_APARATO && viewType != VIEW_GPS){
					// Location tracking only starts on SDK versions above Q. On older versions no
					// LocationHelper exists and the location calls in onPause and onResume are
					// skipped.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && (viewType == VIEW_ENGRASES || viewType == VIEW_ENGRASES_PROXIMOS))
						initializeGps();
				}else{
					codigoAparato = extras.getString(CODIGO_APARATO);
					address = extras.getString(ADDRESS);

					// Guardar el punto
					actionBar.setHomeAction(new SaveAction());

					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
						// Obtener el punto actual
						initializeGps();
					}
				}
			}
		}catch(Exception ex){
			Log.e(TAG, ex);
		}
	}

	/**
	 * Runs after onCreate has read the extras, so codigoAparato, address and viewType are set by
	 * then.
	 */
	@Override
	public void onMapReady(GoogleMap gmap) {
		map = gmap;

		// Also adds a marker for the device or address as a side effect of getPointAparato.
		if(codigoAparato != null || address != null)
			lastPoint = getPointAparato(codigoAparato, address);

		if(lastPoint != null){
			// The nearby-jobs mode zooms less (18) than a single device (20).
			if(viewType == VIEW_ENGRASES_PROXIMOS)
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 18));
			else
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 20));
		}

		if(viewType == VIEW_ENGRASES)
			loadPointsEngrases();

		// The first fetch of nearby jobs uses (0,0). setCurrentPoint repeats it with the real
		// position on the first GPS fix.
		if(viewType == VIEW_ENGRASES_PROXIMOS)
			loadPointsEngrasesProximos(0, 0);

		map.setOnMarkerClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(locationHelper != null)
			locationHelper.endListenForLocation(null, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFirst = true;
		if(locationHelper != null)
			locationHelper.listenForLocations();
	}

	/**
	 * Stores the point and closes with RESULT_OK only after the user confirms. saveModel returns
	 * true on every path, so a confirmation always finishes the activity.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_gps_aparato)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				if(saveModel()){
					setResult(RESULT_OK);
					finish();
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Takes only the first geocoder match. A failed lookup or a geocoder exception yields null,
	 * and the exception is logged.
	 */
	private LatLng getPointFromAddress(String address) {
		if(address == null)
			return null;

		LatLng geoPoint = null;

		try {
			Geocoder coder = new Geocoder(this);
			List<Address> result = coder.getFromLocationName(address, 1);

			if(result != null && result.isEmpty() == false){
				Address a = result.get(0);
				geoPoint = new LatLng(a.getLatitude(), a.getLongitude());
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return geoPoint;
	}

	/**
	 * A stored device wins over the raw address. The address is geocoded only when no device
	 * matches the code.
	 */
	private LatLng getPointAparato(String codigoAparato, String address) {
		LatLng geoPoint = null;
		Aparato model = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if(model != null){
			double lat = model.getLatitud();
			double lng = model.getLongitud();

			// (0,0) counts as "no coordinates yet". The location name is geocoded, and a hit is
			// saved to the device and flagged as pending transfer.
			if(lat == 0 && lng == 0){
				try{
					String location = model.getLocationName();
					geoPoint = getPointFromAddress(location);
					if(geoPoint != null){
						model.setLatitud(geoPoint.latitude);
						model.setLongitud(geoPoint.longitude);
						model.setPendienteTraspaso(true);
						DataContext.getAparatos().update(model);
					}
				}
				catch (Exception e) {
					Log.w(TAG, e);
				}					
			}else{
				geoPoint = new LatLng(model.getLatitud(), model.getLongitud());
			}

			if(geoPoint != null)
				map.addMarker(new MarkerOptions().position(geoPoint).title(getString(R.string.aparato) + ": " + model.getCodigoAparato()));	
		}else{
			geoPoint = getPointFromAddress(address);

			if(geoPoint != null)
				map.addMarker(new MarkerOptions().position(geoPoint).title(address));
		}

		return geoPoint;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Whatever was done in the launched screen is synced, and listening restarts so the next
		// fix recenters and reloads the nearby jobs.
		ViewUtils.syncAll(this);

		isFirst = true;
		reload = true;
		if(locationHelper != null)
			locationHelper.listenForLocations();
	}

	private void loadPointsEngrases(){
		String codigoOperario = DorderelApplication.getCodigoOperario();
		// Each row has the device code in [0], the marker title in [1], three address parts in [3]
		// to [5], and latitude and longitude as text in [6] and [7].
		List<String[]> models = DataContext.getEngrases().getGeolocations(codigoOperario, 0);
		if(models == null) return; 

		LatLng point;
		List<String[]> engrasesComprobados = new ArrayList<>();

		for(String[] campos:models){
			double lat = Double.valueOf(campos[6]);
			double lng = Double.valueOf(campos[7]);

			// Rows at (0,0) are geocoded from their address parts. Rows whose geocoding fails or
			// whose device is missing are dropped instead of being shown at (0,0).
			if(lat == 0 && lng == 0){
				try {
					Aparato aparatoModel = DataContext.getAparatos().getByCodigoAparato(campos[0]);
					if(aparatoModel != null){
						String location = String.format("%s,%s,%s,", campos[3], campos[4], campos[5]);
						// Copiar las coordenadas al aparato y actualizar el modelo
						point = getPointFromAddress(location);
						if(point != null){
							aparatoModel.setLatitud(point.latitude);
							aparatoModel.setLongitud(point.longitude);
							aparatoModel.setPendienteTraspaso(true);
							DataContext.getAparatos().update(aparatoModel);
							// Modificar el campo con los datos del aparato, que luego se utilizan para crear los marcadores
							campos[6] = String.valueOf(aparatoModel.getLatitud());
							campos[7] = String.valueOf(aparatoModel.getLongitud());
							engrasesComprobados.add(campos);
						}
					}
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}else{
				engrasesComprobados.add(campos);
			}
		}

		for(String[] item:engrasesComprobados){
			point = new LatLng(Double.valueOf(item[6]), Double.valueOf(item[7]));
			map.addMarker(new MarkerOptions().position(point).title(item[1]));
		}
	}

	/**
	 * The fetch and the drawing are split into two callbacks. engrases is only replaced when the
	 * fetch returns a collection, so a null result keeps the previous list.
	 */
	private void loadPointsEngrasesProximos(final double lat, final double lng){
		ICallback taskAfterSync = new ICallback() {			
			@Override
			public void call() {
				addEngrasesMarkers();
				movePositionFromEngrases();							
			}
		};

		ICallback task = new ICallback() {			
			@Override
			public void call() {
				SyncData syncData = new SyncData(MapViewActivity.this);
				String codigoOperario = DorderelApplication.getCodigoOperario();
				Collection<Aparato> models = syncData.getEngrasesGpsProximos(codigoOperario, lat, lng);
				if(models != null)
					engrases = new ArrayList<Aparato>(models);
			}
		};

		ViewUtils.executeAsync(task, taskAfterSync);
	}

	/**
	 * Fits the camera to the jobs that have coordinates. With none, or an empty list, the camera
	 * stays where it is.
	 */
	private void movePositionFromEngrases(){
		if(engrases == null || engrases.isEmpty()) return; 

		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		boolean hasPoints = false;
		for(Aparato aparato:engrases){
			double lat = aparato.getLatitud();
			double lng = aparato.getLongitud();

			// Both coordinates must be non-zero, so a job with only one coordinate at zero is left
			// out of the bounds but still gets a marker.
			if(lat != 0 && lng != 0){
				LatLng markerPos = new LatLng(lat, lng);
				boundsBuilder.include(markerPos);
				hasPoints = true;
			}
		}

		if(!hasPoints) return;

		LatLngBounds bounds = boundsBuilder.build();
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, PADDING_FROM_LIMITS));
	}

	private void addEngrasesMarkers(){
		if(engrases == null || engrases.isEmpty()) return; 

		LatLng point;

		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.repair);

		Marker marker;
		for(Aparato aparato:engrases){
			point = new LatLng(aparato.getLatitud(), aparato.getLongitud());

			MarkerOptions options = new MarkerOptions().position(point).
					title(aparato.getCodigoAparato() + "\n\n" + aparato.getInfo(false, false, false)).
					icon(icon);

			marker = map.addMarker(options);
			// The tag is the Aparato itself, which onMarkerClick uses to tell job markers from the
			// device and GPS markers.
			marker.setTag(aparato);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker){
		if(viewType == VIEW_ENGRASES_PROXIMOS && marker.getTag() instanceof Aparato){
			final Aparato aparato = (Aparato) marker.getTag();

			ViewUtils.prompt(this,
					"Atenci\u00f3n",
					"\u00bfDesea realizar el mantenimiento del aparato " + aparato.getCodigoAparato() + "\n\n" + aparato.getInfo(false, false, false),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doEngrase(aparato.getCodigoAparato());
						}
					});
		}

		// Returning false keeps the default marker handling, such as the info window, alongside
		// the prompt.
		return false;
	}

	/**
	 * Opens the local job if one exists. Otherwise it syncs that device's jobs for the current
	 * month first and opens the job only if the sync reports at least one.
	 */
	private void doEngrase(String codigoAparato){
		Engrase model = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
		if(model != null)
			realizaEngrase(model);
		else{
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {	            	
					int num = 0;

					// Forzar sincronización del aparato para el mes actual
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					// Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
					int month = cal.get(Calendar.MONTH) + 1;
					SyncData syncData = new SyncData(MapViewActivity.this);
					num = syncData.checkEngrases(false, codigoAparato, String.valueOf(year), String.valueOf(month));

					return num;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if(result > 0){
						Engrase model = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
						realizaEngrase(model);
					}
				}
			}.execute();
		}
	}

	private void realizaEngrase(Engrase model){
		reload = true; // Para recargar el listado de engrases en la próxima ejecución

		Intent i = new Intent(this, FichaGrupoEngraseActivity.class);

		i.putExtra("ID_ENGRASE", model.getId());

		startActivity(i);
	}

	private void initializeGps() {
		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationHelper = new LocationHelper(manager, handler, TAG);
		locationHelper.listenForLocations();
	}

	/**
	 * Fixes that arrive before onMapReady are dropped.
	 */
	private void setCurrentPoint(LatLng currentPoint) {
		if(map == null) return;

		// On the first fix after a reset a new marker is added, and later fixes only move it.
		if(isFirst == false && gpsOverlay != null)
			gpsOverlay.setPosition(currentPoint);
		else{			
			MarkerOptions options = new MarkerOptions();
			options.position(currentPoint);
			options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE)); ;
			gpsOverlay = map.addMarker(options);
		}

		if(isFirst){
			// Two company-specific flags keep the camera from following the first fix.
			if(Company.isMitopu() == false && Company.isAso() == false)
				map.moveCamera(CameraUpdateFactory.newLatLng(currentPoint));

			if(viewType == VIEW_ENGRASES_PROXIMOS && (engrases == null || reload)){
				loadPointsEngrasesProximos(currentPoint.latitude, currentPoint.longitude);			
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, 12));
			}
		}

		isFirst = false;
		lastPoint = currentPoint;
	}

	/**
	 * Only writes when both a device code and a point exist, and the device is flagged as pending
	 * transfer.
	 */
	private boolean saveModel() {
		if(codigoAparato != null && lastPoint != null){
			Aparato model = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			if(model != null){
				model.setLatitud(lastPoint.latitude);
				model.setLongitud(lastPoint.longitude);
				model.setPendienteTraspaso(true);
				DataContext.getAparatos().update(model);
			}
		}

		return true;
	}

	private void doCancel() {
		setResult(RESULT_CANCELED);		
		finish();	
	}

	/**
	 * The back key is ignored, so the activity only closes through the save or cancel actions.
	 */
	@Override
	public void onBackPressed() {
		// No permitir volver para atras
	}

	private class SaveAction extends ActionBar.AbstractAction {
		public SaveAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelAction extends ActionBar.AbstractAction {
		public CancelAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
}
