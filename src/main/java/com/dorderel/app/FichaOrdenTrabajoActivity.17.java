package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener,
        OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

    private boolean isNewLine;

    private OrdenTrabajo orden;
    private Aparato aparato;
    private LineaOT linea;
    private List<LineaTrabajoOT> trabajos;
    private List<LineaFaseOT> fases;

    private int positionHoras;
    private boolean isHorasRequired;
    private boolean isRamaseGava;

    private boolean saveModel() {
        if ((Company.isAPM() || Company.isAlapont()) && !linea.isFinalizado()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_ot_nofinalizado)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            saveModel1();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (Company.isBataller() && TrabajosFinalizados()) {
            AlertDialog.Builder alertFinalizadosBataller = new AlertDialog.Builder(this);
            alertFinalizadosBataller.setMessage("Has finalizado todos los trabajos pero la OT no est\u00e1 finalizada, \u00bfdesea solucionar la OT?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            linea.setFinalizado(true);
                            ViewUtils.fillBoolean(FichaOrdenTrabajoActivity.this, R.id.finalizado, true);
                            if (linea.getFechaFin() == null) {
                                linea.setFechaFin(new Date());
                            }

                            if (linea.getFechaFinEdit() == null) {
                                linea.setFechaFinEdit(new Date());
                            }

                            if (saveModel1()) {
                                di.cancel();
                                setResult(RESULT_OK);
                                FichaOrdenTrabajoActivity.this.finish();
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    if (saveModel1()) {
                        dialog.cancel();
                        setResult(RESULT_OK);
                        FichaOrdenTrabajoActivity.this.finish();
                    }
                }
            });

            AlertDialog alert = alertFinalizadosBataller.create();
            alert.show();
        } else if (Company.isAsvall() && !linea.isFinalizado() && linea.getIncidenciaFirma() != 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_ot_nofinalizado)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            saveModel1();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if ((Company.isSoren() || Company.isBataller()) && linea.getEstadoAparato() == 1) // PARADO
        {
            linea.setFinalizado(true);

            String message = "Va a dejar parado este aparato, \u00bfEsta seguro?";
            if (Company.isSoren()) {
                message = "El aparato esta parado, \u00bfDesea continuar?";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (saveModel1()) {
                                dialog.cancel();
                                setResult(RESULT_OK);
                                FichaOrdenTrabajoActivity.this.finish();
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (Company.isIntegral()
                && ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado())
                && (StringUtils.isEquals(orden.getNegocio(), "IPO") || StringUtils
                .isEquals(orden.getNegocio(), "IPO2")
                || StringUtils.isEquals(orden.getNegocio(), "IPOCC"))) {
            final CharSequence[] items = {"FAVORABLE", "LEVE", "GRAVE",
                    "MUY GRAVE"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Indique la situacion de la OT");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            linea.setObservacionesTrabajos("FAV");
                            break;
                        case 1:
                            linea.setObservacionesTrabajos("LEV");
                            break;
                        case 2:
                            linea.setObservacionesTrabajos("GRA");
                            break;
                        case 3:
                            linea.setObservacionesTrabajos("MGRA");
                            break;
                    }

                    if (saveModel1()) {
                        dialog.cancel();
                        setResult(RESULT_OK);
                        FichaOrdenTrabajoActivity.this.finish();
                    }

                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!Company.isBataller()) {
            if (!Company.isSerkiERP()) {
                return saveModel1();
            }

            String negocio = orden.getNegocio();
            if (linea.isFinalizado() && requireCodigoSeguridad(negocio)) {
                AlertDialog.Builder builderSerki = new AlertDialog.Builder(this);
                builderSerki.setTitle(R.string.atencion);
                builderSerki.setMessage(getString(R.string.faltan_fichajes) + "\n\nIntroduzca el c\u00f3digo de validaci\u00f3n:");
                final EditText input = new EditText(this);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                builderSerki.setView(input);
                builderSerki.setPositiveButton(R.string.Aceptar, (dialog, id) -> {
                    if (checkPassword(input.getText().toString())) {
                        dialog.cancel();
                        linea.setMarcaje(new Date());
                        saveModel1();
                    } else {
                        Toast.makeText(this, "C\u00f3digo inv\u00e1lido!", Toast.LENGTH_LONG)
                                .show();
                    }
                });
                builderSerki.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builderSerki.show();

                return false;
            } else {
                return saveModel1();
            }
        } else {
            askForRecordatorios();
        }

        return false;
    }

    private boolean checkPassword(String inputPassword) {
        Calendar cal = Calendar.getInstance();
        int codigoOperario = Integer.parseInt(linea.getCodigoOperario());
        int intCode = cal.get(Calendar.DAY_OF_MONTH) * (cal.get(Calendar.MONTH) + 1) * codigoOperario;
        String serkiStr = Integer.toString(intCode);
        String SHA2Str = serkiStr + orden.getCodigoAparato() + "O";

        if ((!StringUtils.isEmpty(serkiStr) && (StringUtils.isEquals(inputPassword, serkiStr) ||
                StringUtils.isEquals(inputPassword, SHA2Str)))
                || StringUtils.isEquals(inputPassword, StringUtils.left(StringUtils.getSHA256(SHA2Str), 4))) {
            linea.setPassPda(inputPassword);
            return true;
        }

        return false;
    }

    private void askForRecordatorios() {
        if (aparato == null) {
            saveModel1();
            return;
        }
        try {
            List<?> recordatorios = DataContext.getRecordatorios()
                    .getByCodigoAparato(
                            orden.getCodigoAparato(),
                            DorderelApplication.getCodigoOperario(),
                            DorderelApplication.getConfig().isVerTodosRecordatorios(),
                            Company.isDomingo(), null, Company.isGeXXI());
            if (!recordatorios.isEmpty()) {
                String message = "Existen recordatorios pendientes sin finalizar. \u00bfDesea continuar?";
                if (Company.isBataller()) {
                    message = "Hay alg\u00fan recordatorio pendiente, \u00bfdesea continuar?";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveModel1();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (Company.isBataller()) {
                    saveModel1();
                } else {
                    saveModel();
                }
            }
        } catch (Exception e) {
            saveModel();
        }
    }

    private boolean saveModel1() {
        updateModel();
        if (!validateModel()) {
            return false;
        }

        if (this.linea.getIncidenciaFirma() == 2) {
            this.linea.setFinalizado(false);
        }
        this.linea.setFechaTraspaso(null);
        if (Company.isImeleva() || Company.isPuertasJurado()) {
            if (this.linea.getFechaFinEdit() != null) {
                this.linea.setFechaFin(this.linea.getFechaFinEdit());
            } else if (this.linea.getFechaFin() == null && !Company.isPuertasJurado()) {
                this.linea.setFechaFin(new Date());
            }
        } else if (this.linea.getFechaFin() == null) {
            this.linea.setFechaFin(new Date());
        }

        if (("OP".equalsIgnoreCase(orden.getNegocio())) && (Company.isYelamos())) {
            this.linea.setFinalizado(false);
        }

        if (Company.isPolo() && (StringUtils.isEquals("VC", orden.getNegocio()) || StringUtils
                .isEquals("VN", orden.getNegocio()))) {
            this.linea.setFinalizado(false);
        }

        this.linea.setGrabada("S");

        if (this.linea.isFinalizado()) {
            if (Company.isImeleva() || Company.isPuertasJurado()) {
                orden.setFechaFin(this.linea.getFechaFinEdit());
            } else {
                orden.setFechaFin(this.linea.getFechaFin());
            }
            DataContext.getOrdenesTrabajo().update(orden);
        } else if (Company.isImeleva() && this.linea.getFechaFin() != null) {
            orden.setFechaFin(this.linea.getFechaFin());
            DataContext.getOrdenesTrabajo().update(orden);
        } else if (Company.isBeltran() || Company.isVertitec() || Company.isBidea()) {
            DataContext.getOrdenesTrabajo().update(orden);
        }

        if (this.isRamaseGava && this.linea.isSupervisado()) {
            this.orden.setFechaFin(this.linea.getFechaFin());
            DataContext.getOrdenesTrabajo().update(orden);
        }

        if (Company.isCamprubi()) {
            this.orden.setMarcaFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, this.linea.isFinalizado()));
            DataContext.getOrdenesTrabajo().update(orden);
        }

        if (Company.isNexoted()) {
            this.linea.setFechaDesplazamiento(this.linea.getFechaInicio());
        }

        if (Company.isCCMedico()) {
            if (this.linea.getFechaFinDesplazamiento() == null) {
                this.linea.setFechaDesplazamiento(null);
                this.linea.setHorasFacturableDesplazamiento(0.0);
            }

            if (this.linea.getFechaFinDesplazamiento2() == null) {
                this.linea.setFechaInicioDesplazamiento2(null);
                this.linea.setHorasFacturableDesplazamiento2(0.0);
            }
        }

        DataContext.getOrdenesTrabajo().update(this.linea);

        if (this.aparato != null && this.aparato.isPendienteTraspaso()) {
            DataContext.getAparatos().update(this.aparato);
        }

        if (isTrabajosConCheck() && this.trabajos != null) {
            for (LineaTrabajoOT trabajo : this.trabajos) {
                if ((!Company.isElite() && !Company.isAstura() && !Company.isTsi()) || this.linea.isFinalizado()) {
                    if (trabajo.isFinalizado()) {
                        trabajo.setFechaFin(new Date());
                    }
                }
            }
            DataContext.getOrdenesTrabajo().update(this.trabajos);
        }

        if (Company.hasFasesOT() && this.fases != null) {
            for (LineaFaseOT fase : this.fases) {
                if (fase.getFechaFin() != null) {
                    fase.setFinalizado(true);
                }
            }
            DataContext.getOrdenesTrabajo().updateFases(this.fases);
        }

        // manage materiales
        DataContext.getStock().ActualizaStockMateriales("ot_id", linea.getId(), true);
        DataContext.getMaterialesTraspasados().update(linea.getMaterialesTraspasados());

        if (Company.isMaber()) {
            DataContext.getStock().ActualizarMovmientoStock("ot_id", linea.getId(), true);
        }

        if (Company.isEbyp()) {
            DataContext.getGastos().deleteByIdRelSinImporte(linea.getId());
        }

        if (Company.hasGastos()) {
            DataContext.getGastos().markToSend("O", linea.getId());
        }

        TrackerService.Track(this, "O2", linea.getId());
        DataContext.getRegistroOperarios().finaliza("O", linea.getId());

        if (Company.isBosa() || Company.isBosaWB()) {

            EditText ob = (EditText) findViewById(R.id.tiempoInvertido);
            this.orden.setTiempoInvertido(Float.parseFloat(ob.getText().toString().isEmpty() ? "0.00" : ob.getText().toString()));

            linea.setObservacionesAscensor(
                    ViewUtils.getStringView(this, R.id.nota_interna, this.linea.getObservacionesAscensor())
            );
            DataContext.getOrdenesTrabajo().update(orden);
        }

        Intent retData = new Intent();
        retData.putExtra("RESULT_ID", this.linea.getId());
        setResult(RESULT_OK, retData);
        finish();
        return true;
    }

    private void discardModel() {
        DataContext.getRecordatorios().undo("R", this.linea.getId());
        DataContext.getRegistroOperarios().finaliza("O", this.linea.getId());
        if (this.isNewLine || Company.isElevan() || Company.isAicon()
                || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI()
                || Company.isDelvalERP() || Company.isLevelMurcia()
                || Company.isLinde() || Company.isPascual()
                || Company.isDurango() || Company.isOmegaCanarias()) {
            if (!Company.isJaDelCampo())
                DataContext.getOrdenesTrabajo().deleteLinea(this.linea);
            if (Company.hasGastos()) {
                DataContext.getGastos().deleteByTipoIdRel("O", linea.getId());
            }
        }
    }

    private boolean TrabajosFinalizados() {
        boolean bTrabajosFinalizados = true;

        if (trabajos == null) {
            loadTrabajos(false);
        }

        for (LineaTrabajoOT linea : trabajos) {
            if (Company.isMelco()) {
                if (!linea.isFinalizado()) {
                    bTrabajosFinalizados = false;
                }
            } else {
                if (linea.getEstado() == 0 || !linea.isChecked()) {
                    bTrabajosFinalizados = false;
                }
            }
        }

        return bTrabajosFinalizados;
    }

    private void loadOTGesDoc() {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        intent.putExtra("PARAM_TITLE", "Documentos OT: " + this.orden.getEjercicio() + "/" + this.orden.getNegocio()
                + "/" + this.orden.getNumOT());
        intent.putExtra(
                "PARAM_URL",
                DorderelApplication.getServiceUrl() + "/Mobile/GesDocOT?id="
                        + this.orden.getIdOT() + "&url="
                        + DorderelApplication.getServiceUrl());
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(intent);
    }

    private void doMapView() {
        if (this.aparato == null) {
            return;
        }

        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("codigoAparato", this.aparato.getCodigoAparato());
        startActivity(intent);
    }

    @Override
    public String getCodigoAparato() {
        return this.orden.getCodigoAparato();
    }

    private void verifyCallContact(final int resource) {
        AlertDialog.Builder builderCalidad = new AlertDialog.Builder(this);
        builderCalidad.setTitle(R.string.atencion);
        builderCalidad.setMessage(getString(R.string.llamar_contacto));
        builderCalidad.setPositiveButton(R.string.Aceptar, (dialog, id) -> callContact(resource));
        builderCalidad.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builderCalidad.show();
    }

    private void callContact(int resource) {
        try {
            String phone = ViewUtils.getStringView(this, resource, null);
            if (StringUtils.isEmpty(phone)) {
                return;
            }

            phone = "tel:" + phone.trim();
            Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
            startActivity(phoneIntent);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void disableControlsCalidad(int position) {

        if (position == 1) {
            ViewUtils.setEnabled(this, R.id.num_horas, true);
            ViewUtils.setEnabled(this, R.id.motivo_horas, true);
        } else {
            ViewUtils.setEnabled(this, R.id.num_horas, false);
            ViewUtils.setEnabled(this, R.id.motivo_horas, false);
            linea.setObservacionesCalidad(null);
            linea.setHorasCalidad(0.0);
        }

        isHorasRequired = position == 1;

        positionHoras = position;

        loadModel();
    }

    private void loadModelContactosOT() {
        ImageButton btnCall = (ImageButton) findViewById(R.id.btnCall);
        ImageButton btnCall2 = (ImageButton) findViewById(R.id.btnCall2);

        ViewUtils.fillString(this, R.id.nombre, this.orden.getperCon());
        ViewUtils.fillString(this, R.id.cargo, this.orden.getcarCon());
        ViewUtils.fillString(this, R.id.telefono, this.orden.getTelefonoContacto());
        ViewUtils.fillString(this, R.id.movil_ot, this.orden.getTelefonoContacto2());
        ViewUtils.fillString(this, R.id.email, this.orden.getemail());
        this.orden.getTelefonoContacto();

        if (Company.isGta()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.texto_cargo, R.id.cargo);
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.dni_firmante_text, R.id.dni_firmante);
        }

        if (btnCall != null)
            btnCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (orden.getTelefonoContacto() != null) {
                        verifyCallContact(R.id.telefono);
                    }
                }
            });

        if (btnCall2 != null)
            btnCall2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (orden.getTelefonoContacto2() != null) {
                        verifyCallContact(R.id.movil_ot);
                    }
                }
            });
    }

    @Override
    public void editContacto(Contacto contacto) {
        Intent intent = new Intent(this, FichaContactoActivity.class);
        if (contacto != null) {
            intent.putExtra("PARAM_ID", contacto.getId());
        }
        intent.putExtra("PARAM_CODIGO_APARATO", this.orden.getCodigoAparato());
        startActivityForResult(intent, 11);
    }
}
