/*
 * Edits one labour request (a PeticionLaboralEverestDto) across three pager tabs: the request
 * form, its observations and its photos. It then posts the request to the server. The model
 * travels as Gson JSON in the launch Intent and in the saved-instance Bundle. loadModel fills the
 * views from the model and updateModel reads them back; the tab listener, onSaveInstanceState and
 * saveModel all update before they use the model. The type picker, date-time picker, camera,
 * gallery and photo-notes screens return through onActivityResult, which writes into the model and
 * refreshes the views. Editing, the date pickers and the photo buttons are wired only while P_SIT
 * is "P".
 */
package com.dorderel.app.everest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.DateTimeActivity;
import com.dorderel.app.FichaObservacionesActivity;
import com.dorderel.app.ParametrosList;
import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;
import com.dorderel.models.dto.PeticionLaboralEverestDto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;

public class PeticionActivity extends Activity {

    private TabPageIndicator titleIndicator;
    private ViewPager pager;
    private ViewsAdapter viewsAdapter;

    private static final String TAG = "PeticionActivity";
    private static final int CONCEPTOS_ACTIVITY = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;
    private static final int SELECT_IMAGE_ACTIVITY = 99;
    private static final int TIME_DIALOG_INICIO_ID = 998;
    private static final int TIME_DIALOG_FIN_ID = 999;
    private static final String PARAM_STATE = "PARAM_STATE";
    private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
    private static final String PARAM_PHOTO_URI = "PARAM_PHOTO_URI";
    /**
     * Page layouts and tab titles are parallel arrays. Index 2 is the photo grid page, which is
     * why onPageSelected reloads photos at position 2.
     */
    private static final int[] CONTENT_VIEWS = {R.layout.peticion_laboral_edit, R.layout.avisos_edit_page6, R.layout.fotos_list};
    private static final int[] CONTENT_TITLES = {R.string.fichaje, R.string.observaciones, R.string.fotos };
    /**
     * Target file of a camera capture. The capture result is read from this field, not from the
     * returned Intent, so it is saved in the Bundle and restored in onCreate.
     */
    private Uri photoFileUri;
    private PeticionLaboralEverestDto peticion;
    // true when the end date is the real one ("F"), false when it is a theoretical date
    private static boolean isFechaFin = true;

    private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;
    /**
     * True when the activity was opened without a request to edit. It decides whether photos get
     * the long-press menu and whether cancelling asks for confirmation.
     */
    private boolean isNew;

    /**
     * Serialises item with the same Gson setup that onCreate uses to read it back. A null item
     * adds no extra, so the activity starts a fresh request with the operator code and the current
     * time. activityId is the request code the caller receives in its own onActivityResult.
     */
    public static void start(Activity context, PeticionLaboralEverestDto item, int activityId) {
        Intent intent = new Intent(context, PeticionActivity.class);
        if (item != null) {
            intent.putExtra(PARAM_STATE, GsonHelper.createNetGson().toJson(item));
        }
        context.startActivityForResult(intent, activityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_tabs);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Petición");
        actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelFichajeAction());

        // onViewsLoaded fills the pages once the adapter reports them loaded, since loadModel
        // finds its controls by id on the activity.
        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                loadModel();
            }

            @Override
            public void onInstatiateItem(View view, int position) {
                // Each instantiated page has its controls disabled unless the request is still
                // pending ("P"), so accepted or dismissed requests are read-only.
                if (peticion != null) {
                    ViewUtils.enableControls(view, StringUtils.isEquals(peticion.P_SIT, "P"));
                }
            }
        });

        pager = (ViewPager)findViewById(R.id.pager);
        // A limit equal to the page count keeps all three pages attached, so findViewById on the
        // activity reaches controls on tabs that are not showing.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);

        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Copies typed text into the model before the views are refilled. Reversing the
                // two calls would overwrite unsaved edits in the observations field with the old
                // model value.
                updateModel();
                loadModel();
                if (position == 2) {
                    loadFotos();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Restored state is read first and the Intent only when nothing was restored, so edits
        // made before recreation win over the request originally passed in.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_STATE)) {
            peticion = GsonHelper.createNetGson().fromJson(savedInstanceState.getString(PARAM_STATE), PeticionLaboralEverestDto.class);
            // isNew is still false here, so a missing key falls back to false.
            isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
            photoFileUri = savedInstanceState.getParcelable(PARAM_PHOTO_URI);
        }

        if ( getIntent() != null ) {
            Bundle extras = getIntent().getExtras();
            if (peticion == null && extras != null && extras.containsKey(PARAM_STATE)) {
                peticion = GsonHelper.createNetGson().fromJson(extras.getString(PARAM_STATE), PeticionLaboralEverestDto.class);
            }
        }

        // On a first launch isNew is false at this point, so it becomes true only when neither the
        // Bundle nor the Intent supplied a request. After recreation the saved flag is kept.
        isNew = isNew || peticion == null;
        if ( peticion == null ) {
            peticion = new PeticionLaboralEverestDto();
            peticion.P_CODOPE = DorderelApplication.getCodigoOperario();
            peticion.P_FECALT = new Date();
            peticion.P_FECINI = peticion.P_FECALT;
            peticion.P_SIT = "P";
        }

        // Only overwritten when the request carries a required-date letter: 'F' sets true and any
        // other letter sets false.
        if ( peticion.T_OBLFEC != null ) {
            isFechaFin = peticion.T_OBLFEC.toString().equals("F");
        }

        // The save action is attached only to pending requests. Other requests can only be closed
        // through the cancel action.
        if (StringUtils.isEquals(peticion.P_SIT, "P")) {
            actionBar.setHomeAction(new SaveFichajeAction());
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pulls current field values into the model first, so unsaved edits are in the JSON that
        // onCreate restores.
        updateModel();
        outState.putString(PARAM_STATE, GsonHelper.createNetGson().toJson(peticion));
        outState.putBoolean(PARAM_IS_NEW, isNew);
        outState.putParcelable(PARAM_PHOTO_URI, photoFileUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the views each time the activity returns to the front, including after the
        // child pickers close.
        loadModel();
    }

    private class SaveFichajeAction extends ActionBar.AbstractAction {
        public SaveFichajeAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    private class CancelFichajeAction extends ActionBar.AbstractAction {
        public CancelFichajeAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    /**
     * Asks for confirmation. Only the positive button calls saveModel, which still validates and
     * may just show a toast.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar la petición?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveModel();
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
     * A request that is neither pending nor new closes at once with RESULT_CANCELED. Otherwise the
     * user must confirm: a pending existing request shows the dialog, and so does any new one.
     */
    private void doCancel() {
        if (!StringUtils.isEquals(peticion.P_SIT, "P") && !isNew ) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea cancelar la petición?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            discardModel();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Left empty so the back key does nothing. The activity is left only through the cancel or
     * save actions in the action bar.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of ParametrosList, which returns the chosen type code, its description and its
        // required-date letter.
        if (requestCode == CONCEPTOS_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                String codigo = data.getStringExtra("PARAM_CODIGO");
                String descripcion = data.getStringExtra("PARAM_DESCRIPCION");
                String fechaObligatoria = data.getStringExtra("PARAM_FECHA_OBLIGATORIA");
                peticion.P_TIPPET = codigo;
                peticion.T_TIPPETDES = descripcion;
                // Only the first character of the returned string is kept. When no letter comes
                // back, the end date is treated as the real one.
                peticion.T_OBLFEC = fechaObligatoria != null ? fechaObligatoria.charAt(0) : null;
                if (peticion.T_OBLFEC != null) {
                    isFechaFin = peticion.T_OBLFEC.toString().equals("F");
                } else {
                    isFechaFin = true;
                }
                // Both end dates are cleared because the new type may ask for the other kind of
                // end date. Without this, a date entered under the old kind would stay in the
                // model.
                peticion.P_FECFINPREV = null;
                peticion.P_FECFIN = null;
                loadModel();
            }
        } else if (requestCode == TIME_DIALOG_INICIO_ID || requestCode == TIME_DIALOG_FIN_ID) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing RESULT_DATE gives 0, which becomes the epoch date.
                long timeInMillis = data.getLongExtra("RESULT_DATE", 0);
                java.util.Date entryDate = new java.util.Date(timeInMillis);

                if (requestCode == TIME_DIALOG_FIN_ID) {
                    // With any letter other than 'F' (isFechaFin false), the picked date goes to
                    // P_FECFINPREV and P_FECFIN is cleared. This branch therefore leaves only one
                    // of the two end dates set.
                    if ( isFechaFin ) {
                        peticion.P_FECFIN = entryDate;
                        peticion.P_FECFINPREV = null;
                    } else {
                        peticion.P_FECFIN = null;
                        peticion.P_FECFINPREV = entryDate;
                    }
                } else
                    peticion.P_FECINI = entryDate;

                loadModel();
            }
        } else if ( requestCode == SELECT_IMAGE_ACTIVITY || requestCode == CAPTURE_IMAGE_ACTIVITY ) {
            if (resultCode == RESULT_OK) {
                // A gallery pick returns its URI in the Intent. A camera capture wrote to the
                // photoFileUri set before launch, so that field is kept as is.
                if ( requestCode == SELECT_IMAGE_ACTIVITY && data != null ) {
                    photoFileUri = data.getData();
                }

                if ( photoFileUri != null ) {
                    // Gallery URIs are resolved to a file path through Storage. Capture URIs
                    // already point at a file, so their encoded path is used directly.
                    String path = requestCode == SELECT_IMAGE_ACTIVITY ? Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();
                    Foto foto = new Foto();
                    foto.setFecha(new Date());
                    foto.setCodigoOperario(peticion.P_CODOPE);
                    foto.setTipo("PL");
                    foto.setEntityName("PeticionLaboral");
                    // The photo is only added to the in-memory list here. It is written by
                    // saveModel, which updates the photo list before posting.
                    foto.setEntityId(peticion.Id);
                    foto.setNombre(path);
                    peticion.getFotos().add(foto);
                    loadFotos();
                }
            } else {
                // Shown for any non-OK result of either photo request, including a cancelled
                // gallery pick.
                Toast.makeText(this, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == OBSERVACIONES_FOTO_ACTIVITY) {
            if ( resultCode == RESULT_OK && data != null ) {
               // The id is -1 when the extra is absent, and AsignaObservacionesFoto ignores ids of
               // 0 or less.
               int id = data.getIntExtra("PARAM_RESULT_ID", -1);
               String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
               AsignaObservacionesFoto(id, observaciones);
            }
        }
    }

    /**
     * Sets notes on a photo and writes them to the database at once. loadFotos runs first so the
     * list is read from the database when the model has none yet. A photo with id 0 returns at the
     * first check, and its notes are dropped.
     */
    private void AsignaObservacionesFoto(int id, String observaciones) {
        if ( id <= 0 )
            return;

        loadFotos();
        if ( peticion.getFotos() == null )
            return;

        // Stops at the first photo with a matching id. If none matches, nothing is written.
        for ( Foto foto : peticion.getFotos() ) {
            if ( foto.getId() == id ) {
                foto.setObservaciones(observaciones);
                DataContext.getFotos().update(foto);
                break;
            }
        }
    }

    /**
     * Long-press menu on a photo thumbnail. The thumbnail's tag must hold its Foto, otherwise the
     * press is not consumed. loadFotos attaches this listener only for new requests.
     */
    private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            if (view.getTag() == null)
                return false;

            final Foto itemFoto = (Foto)view.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(PeticionActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(R.array.opciones_foto_array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Menu positions follow R.array.opciones_foto_array: 0 edits the
                            // notes, 1 opens the image in the default viewer and 2 deletes it.
                            if (which == 0) {
                                Intent i = new Intent(PeticionActivity.this, FichaObservacionesActivity.class);
                                i.putExtra("PARAM_TITLE", "Observaciones foto");
                                i.putExtra("PARAM_ID", itemFoto.getId() );
                                i.putExtra("PARAM_OBSERVACIONES", itemFoto.getObservaciones());
                                startActivityForResult(i, OBSERVACIONES_FOTO_ACTIVITY);
                            } else if (which == 1) {
                                ViewUtils.openImageWithDefaultViewer(PeticionActivity.this, itemFoto.getNombre());
                            } else if (which == 2) {
                                // The photo is always removed from the list, but from the database
                                // only when it has a positive id.
                                peticion.getFotos().remove(itemFoto);
                                if (itemFoto.getId() > 0)
                                    DataContext.getFotos().delete(itemFoto);

                                loadFotos();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
    };

    /**
     * Falls back to the database only when the model has no list. The loaded list is stored in the
     * model so later additions and deletions act on that same list. The grid and buttons exist
     * only on the photo page, hence the null checks.
     */
    private void loadFotos() {
        List<Foto> items = peticion.getFotos();
        if ( items == null ) {
            items = DataContext.getFotos().getByEntity("PeticionLaboral", peticion.Id);
            peticion.setFotos(items);
        }

        // Long-press editing is offered only for requests created in this session.
        com.dorderel.app.adapters.FotosAdapter adapter = new com.dorderel.app.adapters.FotosAdapter(this, items, isNew ? deleteFotoListener : null);
        GridView gridView = (GridView)findViewById(R.id.fotos);
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }

        ImageButton btnFoto = (ImageButton)findViewById(R.id.btnFoto);
        if (btnFoto != null) {
            if (StringUtils.isEquals(peticion.P_SIT, "P")) {
                btnFoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A new file URI is chosen before each capture. When Storage returns null,
                        // no camera is launched.
                        photoFileUri = Storage.getImageFileUri("G");
                        if ( photoFileUri != null ) {
                            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoFileUri);
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
                        }
                    }
                });
            } else {
                btnFoto.setVisibility(View.GONE);
            }
        }

        btnFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
        if (btnFoto != null) {
            if (StringUtils.isEquals(peticion.P_SIT, "P")) {
                btnFoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cleared so that a stale capture URI is not used if the gallery returns
                        // no data.
                        photoFileUri = null;

                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_IMAGE_ACTIVITY);

                    }
                });
            } else {
                btnFoto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the code row for a request with no Id, then fills each field. The end-date field is
     * written twice: first from P_FECFIN, then, for the two Company checks below, from
     * P_FECFINPREV when isFechaFin is false.
     */
    private void loadModel() {
        if ( StringUtils.isEmpty(peticion.Id) )
            ViewUtils.setVisibility(this, View.GONE, R.id.label_codigo, R.id.codigo);

        ViewUtils.fillString(this, R.id.codigo, peticion.Id);
        ViewUtils.fillString(this, R.id.fecha, StringUtils.getStringDate(peticion.P_FECALT));
        ViewUtils.fillString(this, R.id.fecha_inicio_rango, StringUtils.getStringDateTime(peticion.P_FECINI));
        ViewUtils.fillString(this, R.id.fecha_fin_rango, StringUtils.getStringDateTime(peticion.P_FECFIN));
        ViewUtils.fillString(this, R.id.concepto, peticion.T_TIPPETDES);
        ViewUtils.fillString(this, R.id.observaciones, peticion.P_OBS);

        // Checks the radio that matches the situation. An unknown code checks none.
        if (StringUtils.isEquals(peticion.P_SIT, "P")) {
            ViewUtils.fillBoolean(this, R.id.situacion_pendiente, true);
        } else if (StringUtils.isEquals(peticion.P_SIT, "A")) {
            ViewUtils.fillBoolean(this, R.id.situacion_aceptada, true);
        } else if (StringUtils.isEquals(peticion.P_SIT, "D")) {
            ViewUtils.fillBoolean(this, R.id.situacion_desestimada, true);
        }

        // Click handlers for the dates and the type picker are wired only while the request is
        // pending. Other requests show their values with no way to change them.
        if (StringUtils.isEquals(peticion.P_SIT, "P")) {
            ViewUtils.setOnClickListener(this, R.id.fecha_inicio_rango, view -> {
                showDateTime(TIME_DIALOG_INICIO_ID, peticion.P_FECINI);
            });

            ViewUtils.setOnClickListener(this, R.id.fecha_fin_rango, view -> {
                showDateTime(TIME_DIALOG_FIN_ID, peticion.P_FECFIN);
            });

            ImageButton btnParams = (ImageButton)findViewById(R.id.btnConceptos);
            if (btnParams != null) {
                btnParams.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showParametros();
                    }
                });
            }
        }

        // Relabels the end-date row. For example, when isFechaFin is false it shows "Fecha
        // Teorica" with P_FECFINPREV.
        if (Company.isEverest() || Company.isUtebo()) {
            ViewUtils.setText(this, R.id.txt_tipo, "Tipo de Petición");
            ViewUtils.setText(this, R.id.txt_fecha_fin_rango, isFechaFin ? "Fecha Fin" : "Fecha Teorica" );
            ViewUtils.fillString(this, R.id.fecha_fin_rango, StringUtils.getStringDateTime(isFechaFin ? peticion.P_FECFIN : peticion.P_FECFINPREV));
        }

        ViewUtils.hideKeyboard(this);
    }

    /**
     * Reads back only the notes and the situation, because dates and type are written straight
     * into the model by onActivityResult. The current model value is passed as each fallback. The
     * radios are tested in the order P, A, D and the first checked one wins; if none is checked,
     * P_SIT keeps its value.
     */
    private void updateModel() {
        peticion.P_OBS = ViewUtils.getStringView(this, R.id.observaciones, peticion.P_OBS);

        if (ViewUtils.getBooleanView(this, R.id.situacion_pendiente, StringUtils.isEquals(peticion.P_SIT, "P"))) {
            peticion.P_SIT = "P";
        } else if (ViewUtils.getBooleanView(this, R.id.situacion_aceptada, StringUtils.isEquals(peticion.P_SIT, "A"))) {
            peticion.P_SIT = "A";
        } else if (ViewUtils.getBooleanView(this, R.id.situacion_desestimada, StringUtils.isEquals(peticion.P_SIT, "D"))) {
            peticion.P_SIT = "D";
        }
    }

    /**
     * Collects every failed rule into one message so all problems show together. For example, a
     * start of 10:00 and an end of 09:00 on the same day fails the order rule. A missing end date
     * leaves the order rule unchecked.
     */
    private boolean validateModel() {
        String message = "";
        boolean hasError = false;

        if (StringUtils.isEmpty(peticion.T_TIPPETDES) ) {
            message += "Debe especificar un tipo de petición!\n";
            hasError = true;
        }

        // Notes are required except when either of the two Company checks is true.
        if (StringUtils.isEmpty(peticion.P_OBS) && !Company.isEverest() && !Company.isUtebo()) {
            message += "Tienes que añadir una observacion!\n";
            hasError = true;
        }

        java.util.Date fecini = peticion.P_FECINI;
        java.util.Date fecfin = peticion.P_FECFIN;

        if (fecfin != null && fecini != null && fecini.getTime() > fecfin.getTime()) {
            message += "La fecha de inicio no puede ser mayor que la de finalización!\n";
            hasError = true;
        }

        // Under these two checks, the end date of the kind the type asks for is required: P_FECFIN
        // when isFechaFin is true, P_FECFINPREV otherwise.
        if (Company.isEverest() || Company.isUtebo()) {
            if ( isFechaFin && fecfin == null) {
                message += "Debe especificar una fecha fin";
                hasError = true;
            }

            if ( !isFechaFin && peticion.P_FECFINPREV == null) {
                message += "Debe especificar una fecha teorica";
                hasError = true;
            }
        }

        if (hasError) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            // For the four Company checks tested, the toast is restyled as white text on black.
            if (Company.isDepablos() || Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
                View view = toast.getView();
                view.setBackgroundResource(android.R.color.black);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(Color.WHITE);
            }
            toast.show();
        }

        return !hasError;
    }

    private void discardModel() {
    }

    /**
     * Validates before anything is written, and on failure returns false and leaves the activity
     * open. Photos are stored locally before the post, so they are kept even if the server call
     * fails.
     */
    private boolean saveModel() {
        updateModel();
        if (!validateModel()) {
            return false;
        }

        DataContext.getFotos().update(peticion.getFotos());

        // A one-element array is used because the lambdas can only capture effectively final
        // locals. The second block reads the flag the first one set.
        final boolean resultado[] = new boolean[1];
        ViewUtils.executeAsync(
            () -> {
                SyncData sync = new SyncData(this);
                // Photos are sent only after the request post succeeds.
                resultado[0] = sync.postUrl("/everest/UpdatePeticion", peticion);
                if (resultado[0]) {
                    sync.sendFotos(peticion.getFotos());
                }
            },
            () -> {
                // Success closes the activity with RESULT_OK. Failure shows a toast and keeps the
                // activity open for another try.
                if (resultado[0]) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ViewUtils.toast(this, "Error grabando la petición en el servidor");
                }
            }
        );

        return true;
    }

    /**
     * id is used as the request code, so onActivityResult knows which date the picked value
     * belongs to. When fecha is null, the picker gets no PARAM_DATE.
     */
    public void showDateTime(int id, java.util.Date fecha) {
        Intent intent = new Intent(this, DateTimeActivity.class);
        if (fecha != null) {
            intent.putExtra("PARAM_DATE", fecha.getTime());
        }
        startActivityForResult(intent, id);
    }

    /**
     * Opens the type list, whose choice comes back under CONCEPTOS_ACTIVITY.
     */
    private void showParametros() {
        Intent intent = new Intent(this, ParametrosList.class);
        startActivityForResult(intent, CONCEPTOS_ACTIVITY);
    }
}
