/*
 * Screen that asks the operator to prove presence at a device or concept before work goes on, and
 * returns the outcome to its caller through setResult. The target tags, type and two related ids
 * come from the saved state or the launching Intent in onCreate, and the same fields are then used
 * to build every result. A result is produced in one of three ways: doOk checks a typed code
 * derived from today's date and the operator code, onActivityResult checks a barcode scanned via
 * ZXing against the tags, or ignorePrompt returns with no check. Cancel returns RESULT_CANCELED.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TipoParte;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;

public class AccessCodeActivity extends Activity {

    /**
     * Extra keys shared by the launching Intent, the saved-state Bundle and the result Intent.
     */
    public static final String PARAM_BARCODE = "PARAM_BARCODE";
    public static final String PARAM_CODE = "PARAM_CODE";
    public static final String PARAM_BARCODE_SUFFIX = "PARAM_BARCODE_SUFFIX";
    public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
    public static final String PARAM_TIPO = "PARAM_TIPO";
    public static final String PARAM_ES = "PARAM_ES";
    public static final String PARAM_ID_REL = "PARAM_ID_REL";
    public static final String PARAM_ID_REL2 = "PARAM_ID_REL2";
    public static final String PARAM_NO_CODE_AND_TAG = "PARAM_NO_CODE_AND_TAG";
    public static final String PARAM_ALLOW_NO_CODE = "PARAM_ALLOW_NO_CODE";
    public static final String PARAM_IGNORE_PROMPT_CODE = "PARAM_IGNORE_PROMPT_CODE";

    public static final int ACCESS_ACTIVITY_RESULT_CODE = 2000;
    public static final int ACCESS_ACTIVITY_RESULT_CODE2 = 4000;

    /**
     * Holds one or more tags separated by commas; doOk and onActivityResult split it and accept a
     * match on any single tag.
     */
    private String codigoAparato;
    private String tipo;
    private String tipoES;
    private int idRel;
    private int idRel2;
    private boolean allowNoCode;
    private boolean ignorePromptCode;

    private String codigoAparatoEncriptado;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.access_code_activity);

        ActionBar mActionBar = findViewById(R.id.actionbar);
        mActionBar.setTitle("Código de Validación");

        // Restores fields after recreation; the Intent block below runs afterwards, so any extras
        // it finds replace these values.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_CODIGO_APARATO))
        {
            codigoAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
            tipo = savedInstanceState.getString(PARAM_TIPO);
            tipoES = savedInstanceState.getString(PARAM_ES);
            idRel = savedInstanceState.getInt(PARAM_ID_REL);
            idRel2 = savedInstanceState.getInt(PARAM_ID_REL2);
            allowNoCode = savedInstanceState.getBoolean(PARAM_ALLOW_NO_CODE);
            ignorePromptCode = savedInstanceState.getBoolean(PARAM_IGNORE_PROMPT_CODE);

        }

        if (getIntent() != null)
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                codigoAparato = bundle.getString(PARAM_CODIGO_APARATO);
                tipo = bundle.getString(PARAM_TIPO);
                tipoES = bundle.getString(PARAM_ES);
                idRel = bundle.getInt(PARAM_ID_REL);
                idRel2 = bundle.getInt(PARAM_ID_REL2);
                allowNoCode = bundle.getBoolean(PARAM_ALLOW_NO_CODE);
                ignorePromptCode = bundle.getBoolean(PARAM_IGNORE_PROMPT_CODE);
            }
        }

        // ignorePrompt calls finish, but onCreate still carries on and wires up the views below.
        if (ignorePromptCode)
        {
            ignorePrompt();
        }

        findViewById(R.id.btnOk).setOnClickListener(view -> doOk());

        findViewById(R.id.btnCancel).setOnClickListener(view -> doCancel());

        findViewById(R.id.btnBarcode).setOnClickListener(view -> {

            IntentIntegrator zxing = new IntentIntegrator(AccessCodeActivity.this);

            // When GPSConfig requires a location for this type, scanning starts only if GPS is
            // enabled; a GPS record is created first.
            if (GPSConfig.isRequerirGpsOnStart(getTipoParte(tipo)))
            {
                if (!ViewUtils.isGpsEnabled(this))
                {
                    // The alert only opens the location settings screen; no scan starts, so the
                    // user has to press the button again.
                    ViewUtils.alert(AccessCodeActivity.this, "Activar GPS", getResources().getString(R.string.gps_activar), (dialog, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                }
                else
                {
                    UserTracker userTracker = new UserTracker(AccessCodeActivity.this);
                    userTracker.creaRegistroGPS();
                    zxing.initiateScan();
                }
            }
            else
            {
                zxing.initiateScan();
            }

        });

        ViewUtils.fillString(this, R.id.lblAparato, codigoAparato);

        // Maps the single-letter type to its label; any type not listed, and "O" when none of the
        // Company checks holds, is shown as "Parte".
        if (StringUtils.isEquals(tipo, "A"))
        {
            ViewUtils.fillString(this, R.id.lblTipo, "Aviso");
        }
        else if (StringUtils.isEquals(tipo, "E"))
        {
            ViewUtils.fillString(this, R.id.lblTipo, "Mantenimiento");
        }
        else if (StringUtils.isEquals(tipo, "C"))
        {
            // For concepts the tag is looked up so its description can be shown; if no concept is
            // found, the raw tag is shown.
            Concepto c = DataContext.getConceptos().getByCodigo(codigoAparato);
            if (c != null)
            {
                ViewUtils.fillString(this, R.id.lblAparato, codigoAparato + " - " + c.getDescripcion());
            }
            else
            {
                ViewUtils.fillString(this, R.id.lblAparato, codigoAparato);
            }
            ViewUtils.fillString(this, R.id.text_lblAparato, "Concepto");
            ViewUtils.fillString(this, R.id.lblTipo, "Concepto");
            ViewUtils.fillString(this, R.id.text_eti_info, "o pulse el botón para leer la etiqueta del concepto");
        }
        else if (StringUtils.isEquals(tipo, "O") && (Company.isDaber() || Company.isRuiz() || Company.isInmape() || Company.isHerco()))
        {
            ViewUtils.fillString(this, R.id.lblTipo, "Orden de Trabajo");
        }
        else if (StringUtils.isEquals(tipo, "I"))
        {
            ViewUtils.fillString(this, R.id.lblTipo, "Acta");
        }
        else
        {
            ViewUtils.fillString(this, R.id.lblTipo, "Parte");
        }

        // The force button returns a result through ignorePrompt, with no code or tag check.
        if (allowNoCode)
        {
            Button button = findViewById(R.id.btnForceOk);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> ignorePrompt());
        }

    }

    /**
     * Only "A" and "E" map to a part type; every other value maps to TipoParte.NULL. A switch on a
     * String throws a NullPointerException when tipo is null.
     */
    private TipoParte getTipoParte(String tipo)
    {
        switch(tipo)
        {
            case "A":
                return TipoParte.AVISO;
            case "E":
                return TipoParte.ENGRASE;
            default:
                return TipoParte.NULL;
        }
    }

    /**
     * Writes the fields that onCreate reads back when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putString(PARAM_CODIGO_APARATO, codigoAparato);
        bundle.putString(PARAM_TIPO, tipo);
        bundle.putString(PARAM_ES, tipoES);
        bundle.putInt(PARAM_ID_REL, idRel);
        bundle.putInt(PARAM_ID_REL2, idRel2);
        bundle.putBoolean(PARAM_ALLOW_NO_CODE, allowNoCode);

     }

    /**
     * Validates the typed code against each tag in turn; the first tag that matches becomes the
     * result and the activity finishes.
     */
    private void doOk()
    {
        String code = ViewUtils.getStringView(this, R.id.code, null);

        if (StringUtils.isEmpty(code))
        {
            ViewUtils.toast(this, "Debe especificar el código de validación");
            return;
        }

        Calendar c = Calendar.getInstance();

        // Integer.parseInt throws NumberFormatException if the operator code is not numeric.
        // Example: on 15 March with operator 7, code01 = 15 * 3 * 7 = 315.
        int codigoOperario = Integer.parseInt(DorderelApplication.getCodigoOperario());
        int code01 = c.get(Calendar.DAY_OF_MONTH) * (c.get(Calendar.MONTH) + 1) * codigoOperario;

        boolean valid = false;

        // codigoAparato must be non-null here, or split throws.
        String etiquetas[] = codigoAparato.split(",");

        for (String etiqueta: etiquetas)
        {
            // Example: code01 315, tag "A12", type "A" gives code02 "315A12A".
            String code02 = code01 + etiqueta + tipo;

            // For the companies checked here, the first three tests compare the tag itself, not
            // the typed code, with code01, code02 or the four-character left part of
            // StringUtils.getSHA256(code02). Only the last test uses the typed code.
            if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isEC() || Company.isInmape() || Company.isAsmon() || Company.isPlamber())
            {

                if (StringUtils.isEquals(etiqueta, Integer.toString(code01)) || StringUtils.isEquals(etiqueta, code02) || StringUtils.isEquals(etiqueta, StringUtils.left(StringUtils.getSHA256(code02), 4)) || StringUtils.isEquals(code, StringUtils.left(StringUtils.getSHA256(code02), 4)))
                {
                    // CORRECT CODE
                    Intent intent = new Intent();
                    // PARAM_CODE and PARAM_BARCODE carry the matched tag, not the typed code.
                    intent.putExtra(AccessCodeActivity.PARAM_CODIGO_APARATO, etiqueta);
                    intent.putExtra(AccessCodeActivity.PARAM_CODE, etiqueta);
                    intent.putExtra(AccessCodeActivity.PARAM_ID_REL, idRel);
                    intent.putExtra(AccessCodeActivity.PARAM_ID_REL2, idRel2);
                    intent.putExtra(AccessCodeActivity.PARAM_BARCODE, etiqueta);
                    setResult(RESULT_OK, intent);
                    finish();
                    valid = true;
                    break;
                }


            }
            else
            {
                // Accepts the typed code if it equals code01, code02 or the four-character left
                // part of StringUtils.getSHA256(code02). With the example above, that is "315",
                // "315A12A" or that hash prefix.
                if (StringUtils.isEquals(code, Integer.toString(code01)) || StringUtils.isEquals(code, code02) || StringUtils.isEquals(code, StringUtils.left(StringUtils.getSHA256(code02), 4)))
                {
                    // CORRECT CODE
                    Intent intent = new Intent();
                    intent.putExtra(AccessCodeActivity.PARAM_CODIGO_APARATO, etiqueta);
                    intent.putExtra(AccessCodeActivity.PARAM_CODE, etiqueta);
                    intent.putExtra(AccessCodeActivity.PARAM_ID_REL, idRel);
                    intent.putExtra(AccessCodeActivity.PARAM_ID_REL2, idRel2);
                    intent.putExtra(AccessCodeActivity.PARAM_BARCODE, etiqueta);
                    setResult(RESULT_OK, intent);
                    finish();
                    valid = true;
                    break;
                }
            }

        }

        // A toast appears only when no tag matched; the screen stays open so the user can try
        // again.
        if (!valid)
        {
            ViewUtils.toast(this, "Código incorrecto!");
            return;
        }

    }

    /**
     * Returns RESULT_CANCELED with no data Intent.
     */
    private void doCancel()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns RESULT_OK with the whole tag list unsplit and PARAM_NO_CODE_AND_TAG set to true.
     * Neither PARAM_CODE nor PARAM_BARCODE is set, so callers can tell this path apart.
     */
    private void ignorePrompt()
    {
        Intent intent = new Intent();
        intent.putExtra(AccessCodeActivity.PARAM_CODIGO_APARATO, codigoAparato);
        intent.putExtra(AccessCodeActivity.PARAM_ID_REL, idRel);
        intent.putExtra(AccessCodeActivity.PARAM_ID_REL2, idRel2);
        intent.putExtra(AccessCodeActivity.PARAM_NO_CODE_AND_TAG, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Receives the ZXing scan result started from the barcode button; results with any other
     * request code are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("AAA", "A - 1");

        if (requestCode == IntentIntegrator.REQUEST_CODE)
        {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);

            BarcodeInfo info = new BarcodeInfo(scanResult);

            // A cancelled or unreadable scan leaves the screen open after the toast.
            if (!info.isValid())
            {
                // ERROR
                ViewUtils.toast(this, "Lectura incorrecta!");
                return;
            }

            if (codigoAparato != null)
            {
                String parts[] = codigoAparato.split(",");

                boolean valid = false;

                for (String part : parts)
                {
                    // A scan matches a tag by its device code for every company. It can also match
                    // by its full barcode, but only when none of the three Company checks holds.
                    if (StringUtils.isEquals(part, info.getCodigoAparato()) || (StringUtils.isEquals(part, info.getBarcode()) && !Company.isInmape() && !Company.isHerco() && !Company.isBaseBertako()))
                    {
                        // CORRECT CODE
                        Intent intent = new Intent();
                        // Unlike doOk, this result carries the scanned barcode and its suffix
                        // rather than the tag, with PARAM_CODIGO_APARATO naming the tag that
                        // matched.
                        intent.putExtra(AccessCodeActivity.PARAM_CODIGO_APARATO, part);
                        intent.putExtra(AccessCodeActivity.PARAM_BARCODE, info.getBarcode());
                        intent.putExtra(AccessCodeActivity.PARAM_BARCODE_SUFFIX, info.getSufix());
                        intent.putExtra(AccessCodeActivity.PARAM_ID_REL, idRel);
                        intent.putExtra(AccessCodeActivity.PARAM_ID_REL2, idRel2);
                        setResult(RESULT_OK, intent);
                        finish();
                        valid = true;
                        break;
                    }
                }

                if (!valid)
                {
                    ViewUtils.toast(this, "Código incorrecto!");
                    return;
                }
            }
            else
            {
                // With no tags to compare, any valid scan is rejected.
                ViewUtils.toast(this, "Lectura incorrecta!");
            }
        }
    }
}
