/*
 * Creates a new incident for a device in a three-page tabbed form: incident data, reason and
 * contact, and operator choice. onCreate finds the device from the code in the extras, then either
 * reloads a draft incident by id after a restart or creates a new one numbered "ALTA". updateModel
 * copies the views into the incident and loadModel copies it back; each page change runs both, so
 * every page shows the same values. The draft is stored on every state save and can only be left
 * through the action bar, where save validates and stores it and cancel deletes it.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Incidencia;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class NuevaIncidenciaActivity extends Activity implements ICodigoAparato {

    /**
     * Layouts and tab titles are matched by index; index 2 is the operator page that loadUsers
     * fills.
     */
    private static final int[] CONTENT_VIEWS = new int[]{R.layout.incidencias_new_page1,
            R.layout.avisos_edit_page2, R.layout.seleccion_operario};
    private static final String[] CONTENT_TITLES = new String[]{"Incidencia", "Motivo", "Operario"};

    private ViewPager pager;
    private ViewsAdapter viewsAdapter;
    private TabPageIndicator titleIndicator;

    /**
     * The one model shared by every page; the views only mirror it through updateModel and
     * loadModel.
     */
    private Incidencia incidencia;

    /**
     * Device found from PARAM_CODIGO_APARATO; it may be null, in which case the incident's stored
     * device info is shown instead.
     */
    private Aparato aparato;

    /**
     * Id de la incidencia.
     */
    public static final String PARAM_ID = "ID";

    /**
     * Código del aparato para el que se crea la nueva incidencia.
     */
    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

    // Se carga los datos
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);

        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setTitle("Nueva Incidencia");

        viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);

        // Once the adapter's views exist, they are filled from the model.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

            @Override
            public void onViewsLoaded() {
                // Cargamos el modelo.
                loadModel();
            }

            @Override
            public void onInstatiateItem(View view, int position) {
            }
        });

        // ViewPager
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeping every page alive lets updateModel and loadModel reach views on pages that are
        // not visible.
        pager.setOffscreenPageLimit(this.viewsAdapter.getCount());
        pager.setAdapter(this.viewsAdapter);

        // Bind the title indicator to the adapter
        titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);

        // Updating before loading keeps edits from the page being left in the model before every
        // page is refilled.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Sincronizamos el modelo con las vistas
                updateModel();
                loadModel();

                // Selección del operario
                if (position == 2)
                    loadUsers();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // A saved id means the activity is being recreated, so the draft stored in
        // onSaveInstanceState is reloaded instead of creating a new one.
        int id = -1;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID)) {
                id = savedInstanceState.getInt(PARAM_ID);
            }
        }

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String idOp = extras.getString(PARAM_CODIGO_APARATO);
                // A missing or unknown device code leaves aparato null.
                aparato = DataContext.getAparatos().getByCodigoAparato(idOp);
            }
        }

        if (id >= 0)
            incidencia = DataContext.getIncidencias().getById(id);

        if (incidencia == null) {
            // A new draft gets the device (possibly null), the operator rule below and the number
            // "ALTA".
            incidencia = Incidencia.create(aparato);

            // The "*" operator code matches the pseudo user appended to the spinner list below.
            if (Company.isQuicklift()) {
                // asignado en el aparato
                incidencia.setCodigoOperario("*");
            } else {
                incidencia.setCodigoOperario(DorderelApplication.getCodigoOperario());
            }

            incidencia.setNumIncidencia("ALTA");
        }

        bar.setHomeAction(new SaveIncidenciaAction());
        bar.addAction(new ShowAvisosPendientesAction(this));
        bar.addAction(new CancelIncidenciaAction());

        // Carga de los usuarios
        List<User> users = DataContext.getUsers().getAllBySameDelegacion(incidencia.getCodigoOperario());

        // Pseudo users are appended after the real ones: "*" always, and "!" only for one company,
        // so the spinner can select them like any user.
        User allUser = new User();
        allUser.setUsername("*");
        allUser.setName("Asignado en el aparato");
        users.add(allUser);
        if (Company.isHidrolift()) {
            allUser = new User();
            allUser.setUsername("!");
            allUser.setName("Asignar al operario de guardia");
            users.add(allUser);
        }

        // Shared by loadModel, which turns the operator code into a spinner position, and by
        // loadUsers, which attaches it to the operator page.
        userSpinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);

        // restauramos los tabs
        if (savedInstanceState != null) {
            // Restoring the tab fires onPageSelected, which uses the userSpinAdapter; so the tab
            // is restored only once that adapter is created.
            titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pasamos los datos de las vistas a la incidencia
        updateModel();
        // The draft is stored on every state save so that onCreate can reload it by the id saved
        // below.
        DataContext.getIncidencias().update(incidencia);
        // Ahora si guardamos el estado del tab.
        outState.putInt("tab", pager.getCurrentItem());
        // "ID" equals PARAM_ID, which onCreate reads back.
        outState.putInt("ID", incidencia.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the views from the model each time the activity returns to the foreground.
        loadModel();
    }

    private UserSpinAdapter userSpinAdapter;

    /**
     * Asks for confirmation. On yes, the activity finishes with RESULT_OK only if saveModel
     * succeeds; otherwise the form stays open behind the validation toast.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar la incidencia?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (saveModel()) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On confirmation the draft is deleted and the activity finishes with RESULT_CANCELED.
     */
    private void doCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea cancelar la incidencia?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        discardModel();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Attaches the user adapter to the operator spinner once that page's view exists. It then
     * reloads the model so the spinner selects the current operator code.
     */
    private void loadUsers() {
        Spinner sp = (Spinner) findViewById(R.id.select_operario);
        if (sp != null) {
            sp.setAdapter(userSpinAdapter);
            loadModel();
        }
    }

    // Rellenamos las vistas con el modelo
    private void loadModel() {
        ViewUtils.fillString(this, R.id.fechaIncidencia, DateFormat.getDateTimeInstance().format(incidencia.getFechaIncidencia()));
        ViewUtils.fillString(this, R.id.codigoAparato, incidencia.getCodigoAparato());
        // Live device info is preferred when the device was found; otherwise the info stored in
        // the incident is shown.
        ViewUtils.fillString(this, R.id.infoAparato, (aparato == null ? incidencia.getInfoAparato() : aparato.getInfo(true, !Company.isGeXXI(), false)));

        ViewUtils.fillBoolean(this, R.id.servicio24h, incidencia.isServicio24Horas());

        ViewUtils.fillString(this, R.id.persona_contacto, incidencia.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_aviso, incidencia.getTelefonoContacto());
        ViewUtils.fillString(this, R.id.piso_aviso, incidencia.getPisoContacto());
        ViewUtils.fillString(this, R.id.motivo, incidencia.getMotivo());
        ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);

        // The adapter turns the incident's operator code into the spinner position to select.
        int spPos = userSpinAdapter.getPosition(incidencia.getCodigoOperario());
        ViewUtils.setSpinnerItem(this, R.id.select_operario, spPos);
        ViewUtils.hideKeyboard(this);

        if (Company.isExcel()) {
            ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
        }
    }

    private View.OnClickListener callClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The clicked button picks which phone field to dial; btnCall dials telefono_aviso.
            callContact(view.getId() == R.id.btnCall ? R.id.telefono_aviso : R.id.telefono_aviso2);
        }
    };

    /**
     * Dials the trimmed number from the given view through a tel: URI, and an empty field does
     * nothing. Any failure, such as a missing call permission, is shown as a short toast.
     */
    private void callContact(final int viewId) {
        try {
            String number = ViewUtils.getStringView(this, viewId, null);
            if (!StringUtils.isEmpty(number)) {
                number = "tel:" + number.trim();
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                startActivity(callIntent);
            }
        } catch (Exception e) {
            Toast.makeText(NuevaIncidenciaActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each view value falls back to the current model value, so fields whose views are missing
     * stay unchanged. The operator changes only when the spinner has a selected user.
     */
    private void updateModel() {
        incidencia.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, incidencia.isServicio24Horas()));

        incidencia.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, incidencia.getPersonaContacto()));
        incidencia.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, incidencia.getTelefonoContacto()));
        incidencia.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, incidencia.getPisoContacto()));
        incidencia.setMotivo(ViewUtils.getStringView(this, R.id.motivo, incidencia.getMotivo()));

        User op = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
        if (op != null) {
            incidencia.setCodigoOperario(op.getUsername());
        }
    }

    /**
     * A reason is always required, and a contact person is required except for one company. All
     * messages go into a single toast; e.g. an empty reason and an empty contact give two lines
     * and a false result.
     */
    private boolean validateModel() {
        String msg = "";
        boolean error = false;
        boolean vPersonaContacto = StringUtils.isEmpty(incidencia.getPersonaContacto());

        error = StringUtils.isEmpty(incidencia.getMotivo());
        if (error) {
            msg += "Debe especificar un motivo!\n";
        }

        if (vPersonaContacto && !Company.isSerki()) {
            msg += "Debe especificar una persona de contacto!\n";
            error = true;
        }

        if (error) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        return !error;
    }

    /**
     * Syncs the views into the model first so validation sees what is on screen. On success, a
     * null operator falls back to the logged-in operator, the end date is set to now and the
     * incident is stored.
     */
    private boolean saveModel() {
        updateModel();

        if (!validateModel())
            return false;

        if (incidencia.getCodigoOperario() == null) {
            incidencia.setCodigoOperario(DorderelApplication.getCodigoOperario());
        }

        // Se tiene que especificar la fecha FIN
        incidencia.setFechaFin(new Date());

        DataContext.getIncidencias().update(incidencia);

        return true;
    }

    /**
     * Deletes the draft that onSaveInstanceState may already have stored.
     */
    private void discardModel() {
        DataContext.getIncidencias().delete(incidencia);
    }

    /**
     * Back does nothing, so the form can only be closed through the save or cancel actions, both
     * of which ask for confirmation first.
     */
    @Override
    public void onBackPressed() {
        // Se ignora el botón atrás
    }

    private class SaveIncidenciaAction extends ActionBar.AbstractAction {
        public SaveIncidenciaAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(final View view) {
            doAccept();
        }
    }

    private class CancelIncidenciaAction extends ActionBar.AbstractAction {
        public CancelIncidenciaAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(final View view) {
            doCancel();
        }
    }

    /**
     * Exposes the incident's device code through ICodigoAparato.
     */
    @Override
    public String getCodigoAparato() {
        return incidencia.getCodigoAparato();
    }

}
