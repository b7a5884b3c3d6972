/*
 * Lazily created singleton that drives the app's runtime permission requests as a chain.
 * checkPermissions reads the permissions declared in the manifest, drops those that are not
 * requested here or do not exist on the running SDK, and requests the rest. Whether they are
 * granted or denied, it then calls checkGpsPermissions. That method requests coarse and fine
 * location if they are missing, then calls checkBackgroundGpsPermission, which shows a dialog
 * leading to the app's settings screen when background location is not granted. isChecked only
 * records that checkPermissions got as far as issuing the request.
 */
package com.dorderel.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dorderel.app.R;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Permisos necesarios para el buen funcionamiento de la aplicación
 *
 */
public class PermissionsChecker {
    /**
     * Log tag used when the package lookup in showDisabledPermissions fails.
     */
    private final static String TAG = "Permissions Checker";
	private static PermissionsChecker instance;
    /**
     * Set to true once checkPermissions has issued its request; it never goes back to false.
     */
    private boolean isChecked = false;

	private PermissionsChecker() {
    }

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PermissionsChecker getInstance() {
        if ( instance == null ){
        	instance = new PermissionsChecker();
        }
        return instance;
    }

	/**
	 * comprueba los permisos definidos en el AndroidManifest
	 * (excepto los que no se piden dinámicamente o no existen en la versión de Android)
	 */
	@SuppressLint("InlinedApi")
	public void checkPermissions(final Context context) {

    	try {
            // GET_PERMISSIONS is needed so that requestedPermissions is filled with the manifest's
            // permissions.
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            // Copies into an ArrayList because the list from Arrays.asList has a fixed size, and
            // remove on it would throw.
            List<String> list = new ArrayList<String>(Arrays.asList(pi.requestedPermissions));
                        
            //Permisos que no se solicitan en esta comprobación
			list.remove("android.permission.MANAGE_EXTERNAL_STORAGE");
			// Background location is left out of this batch; checkBackgroundGpsPermission handles
			// it separately through a settings dialog.
			list.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
            // Each SDK block below follows the same steps: rebuild a mutable list from the current
            // array, remove the permissions that do not apply, then write the array back.
            String[] permissions = list.toArray(new String[0]);
            
            //Android 9
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            	// Below API 28 (Android 9), FOREGROUND_SERVICE is removed from the request.
            	List<String> list1 = new ArrayList<String>(Arrays.asList(permissions));
            	list1.remove("android.permission.FOREGROUND_SERVICE");	//Android 9
            	permissions = list1.toArray(new String[0]);
            }
            
            //Android 13
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            	List<String> list1 = new ArrayList<String>(Arrays.asList(permissions));
				list1.remove("android.permission.POST_NOTIFICATIONS");
				permissions = list1.toArray(new String[0]);
            }
            // Uses the same API 33 threshold as the block above; here the three READ_MEDIA
            // permissions are removed.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            	List<String> list1 = new ArrayList<String>(Arrays.asList(permissions));
				list1.remove("android.permission.READ_MEDIA_IMAGES");		//Android 13
				list1.remove("android.permission.READ_MEDIA_VIDEO");		//Android 13
				list1.remove("android.permission.READ_MEDIA_AUDIO");		//Android 13				
				permissions = list1.toArray(new String[0]);
            }

            //Android 14
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            	List<String> list1 = new ArrayList<String>(Arrays.asList(permissions));
				list1.remove("android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK");		//Android 14
				permissions = list1.toArray(new String[0]);
            }
            
            // The location chain continues from both onGranted and onDenied, so
            // checkGpsPermissions always runs after this request completes.
            Permissions.check(context /*context*/, permissions, "" /*rationale*/, null /*options*/, new PermissionHandler() {
				@Override
            	public void onGranted() {
                    checkGpsPermissions(context);
				}
				@Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    super.onDenied(context, deniedPermissions);
                    checkGpsPermissions(context);
                }
			});
    		// Runs right after Permissions.check returns, not inside the handler, so the flag does
    		// not reflect what the user granted.
    		setChecked();
    		
        } catch (PackageManager.NameNotFoundException e) {
        	// The package looked up is the app's own, so this exception is rethrown unchecked
        	// instead of being handled.
        	throw new RuntimeException("Error desconocido!", e);
        }
    }

	/**
	 * comprueba (dinámicamente) los permisos relacionados con el gps
	 */
	@SuppressLint("InlinedApi")
	public void checkGpsPermissions(final Context context) {

		// Below API 28 hasLocationPermission returns true, so older devices skip the request and
		// go straight to the background check.
		if (hasLocationPermission(context)){
			//ya tenía los permisos del gps. 
            try {
            	// Any exception thrown while building or showing the dialog is discarded.
            	checkBackgroundGpsPermission(context);
            }catch(Exception ignored){
            }
		}else{
			//!acceso_ubicacion
            Permissions.check(context /*context*/, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.FOREGROUND_SERVICE,			//android 9
            }, null /*rationale*/, null /*options*/, new PermissionHandler() {
                @Override
                public void onGranted() {
                	// The background check runs only when these permissions are granted; on denial
                	// the chain stops here.
                	checkBackgroundGpsPermission(context);
                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    super.onDenied(context, deniedPermissions);
                }
            });
		}
	}

	public void checkBackgroundGpsPermission(final Context context){
        // The check is strictly greater than P, so the dialog can appear only on API 29 and above.
        if( android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P && ! hasBackgroundLocationPermission( context ) ){
        	//!acceso_ubicacion en segundo plano
            new AlertDialog.Builder(context)
            .setTitle(R.string.atencion)
            .setMessage("Debe proporcionar permisos de acceso a la ubicación siempre")
            .setPositiveButton(R.string.ir_permisos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Opens the app's details settings page, where the user can choose
                    	// "always" location access.
                    	showLocationSettings(context);
                    }
                }
            )
            .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
            )
            .create().show();
        }
    }

    /**
     * comprueba si tiene permiso de acceso a la ubicación
     */
    public static boolean hasLocationPermission(final Context context) {
        // Returns true only when both coarse and fine location are granted; below API 28 it
        // returns true without checking.
        if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            return hasPermission( Manifest.permission.ACCESS_COARSE_LOCATION, context ) &&
            		hasPermission( Manifest.permission.ACCESS_FINE_LOCATION, context );
        } else {
        	//en versiones anteriores no se comprueba
            return true;
        }
    }

    /**
     * comprueba permiso específico de acceso a la ubicación EN SEGUNDO PLANO
     * solo en Android 9+
     */
    public boolean hasBackgroundLocationPermission ( final Context context ) {
    	if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
        	return hasPermission( Manifest.permission.ACCESS_BACKGROUND_LOCATION, context );
        } else {
        	//en versiones anteriores no se comprueba
        	return true;
        }
    }
    
    /**
     * comprueba un permiso concreto
     * 
     * @param permission			permiso
     * @param context				contexto
     */
    public static boolean hasPermission ( final String permission, final Context context ) {
    	// True only if the permission is currently granted to this context's app.
    	return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }
    
    public boolean isChecked() {
        return isChecked;
    }
    private void setChecked() {
        this.isChecked = true;
    }
        
    /**
     * Lists every permission from the manifest that is not currently granted, including those left
     * out of checkPermissions. Each entry ends with "; ", so two missing permissions give "A; B;
     * ". The result is an empty string when all are granted or when the package lookup fails.
     */
    public String showDisabledPermissions(final Context context){
    	StringBuilder sb  = new StringBuilder();
    	
    	try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            for( String perm : pi.requestedPermissions ){
            	if( ContextCompat.checkSelfPermission( context, perm) != PackageManager.PERMISSION_GRANTED ) {
            		sb.append( perm );
            		sb.append("; ");
                }
    		}
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error en checkeo de permisos");
        }
    	return sb.toString();
	}
        
    /**
     * ir a los ajustes de permisos de localización
     */
    public void showLocationSettings ( final Context ctx ) {
    	ctx.startActivity(
    	 new Intent(
    	  android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    	  ,Uri.fromParts("package", ctx.getPackageName(), null )
    	));
    }
    
}
