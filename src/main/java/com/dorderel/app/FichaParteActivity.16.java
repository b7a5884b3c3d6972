package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private boolean isNewParte;
    private boolean isIntegral;
    private boolean isSoren;
    private boolean isDepablos;
    private boolean isMecano;
    private boolean isAlapont;
    private boolean isInyman;
    private Parte parte;
    private Aparato aparato;
    private Anomalia anomalia;
    private int idRecordatorio;

    private boolean saveModel() {
        updateModel();
        updateModelFacturacion();
        if (!validateModel()) return false;

        if (parte.getChecklistSeguridad() == null && DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
            DataContext.getChecklistDefSeguridad().fill(aparato, parte);
        }

        if (Company.isSerkiERP() && parte.isFinalizado() && getNumFichajesQR() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion);
            builder.setMessage(getString(R.string.faltan_fichajes) + "\n\nIntroduzca el código de validación:");
            final EditText input = new EditText(this);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            builder.setView(input);

            builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                String pass = input.getText().toString();
                if (checkPassword(pass)) {
                    dialog.cancel();
                    Date ahora = new Date();
                    if (parte.getMarcaje() == null)
                        parte.setMarcaje(ahora);
                    else if (parte.getMarcaje2() == null)
                        parte.setMarcaje2(ahora);
                    else if (parte.getMarcaje3() == null)
                        parte.setMarcaje3(ahora);
                    saveModel1();
                } else {
                    Toast.makeText(this, "Código inválido!", Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.cancel();
                saveModel1();
            });
            builder.show();
            return false;
        }

        if ((!parte.isFinalizado() && parte.getIncidenciaFirma() != 2) || isAlapont) {
            if ((parte.getEstadoAparato() != 1)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(!isAlapont ? R.string.msg_parte_nofinalizado : R.string.msg_parte_nofinalizado_2)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(isAlapont ? R.string.salir_finalizar : R.string.si, (dialog, id) -> {
                            dialog.cancel();
                            if (isAlapont) parte.setFinalizado(true);
                            saveModel1();
                        })
                        .setNegativeButton(isAlapont ? R.string.salir_nofinalizar : R.string.no, (dialog, id) -> {
                            dialog.cancel();
                            if (isAlapont) {
                                parte.setFinalizado(false);
                                saveModel1();
                            }
                        });
                builder.create().show();
                return false;
            }
        }

        if ((isMecano && parte.getTipoMarcaje() != null && parte.getTipoMarcaje().equals("CB")
                && aparato != null && aparato.getTipoAparato2() != null
                && !aparato.getTipoAparato2().equals("PLATAFORMA USO CARGA")
                && !aparato.getTipoAparato2().equals("ESCENARIO MOVIL") && !aparato.getTipoAparato2().equals("MONTAPLATOS HIDRAULICO"))
                || (Company.isAsvall() && parte.getIncidenciaFirma() != 5 && parte.getIncidenciaFirma() != 2)
                || Company.isAmsa() || Company.isInyman() || Company.isMar()) {
            if (parte.getMarcaje() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.atencion);
                builder.setMessage(getString(R.string.faltan_fichajes) + "\n\n" + getString(R.string.pedir_contraseña));
                final EditText input = new EditText(this);
                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                builder.setView(input);
                builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                    String pass = input.getText().toString();
                    if ((Company.isMecano() && checkPasswordMecano(pass)) || (!Company.isMecano() && checkPassword(pass))) {
                        dialog.cancel();
                        saveModel1();
                    } else {
                        Toast.makeText(this, "Código inválido!", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.show();
                return false;
            }
        }

        if (!Company.isSoren() && !(Company.isCoinsa() && parte.getEstadoAparato() == 1)) {
            if (Company.hasHistoricoParadoAndConflictivo() && parte.getEstadoAparato() == 1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Crear el layout para el AlertDialog
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);

                // TextView para etiquetar el Spinner
                TextView tvMotivo = new TextView(this);
                tvMotivo.setText("Motivo");

                // Spinner para elegir el motivo
                Spinner spMotivoParado = new Spinner(this);
                List<MotivoParado> lista_motivos = DataContext.getMotivoParadoConflictivo().getAllParados();

                if (!lista_motivos.isEmpty()) {

                    spMotivoParado.setAdapter(new ArrayAdapter<>(this.getApplicationContext(),
                            android.R.layout.simple_spinner_dropdown_item, lista_motivos));

                    // TextView para etiquetar observaciones
                    TextView tvObservaciones = new TextView(this);
                    tvObservaciones.setText(R.string.observaciones);

                    // EditText para observaciones
                    final EditText input = new EditText(this);
                    input.setMinLines(5); // Muestra 5 líneas de entrada de texto
                    input.setGravity(Gravity.TOP | Gravity.START); // Alinear en el top-left del view

                    // Agregar los views al layout
                    ll.addView(tvMotivo);
                    ll.addView(spMotivoParado);
                    ll.addView(tvObservaciones);
                    ll.addView(input);

                    // Establecer el layout en el AlertDialog
                    builder.setView(ll);

                    // Configurar el AlertDialog
                    builder.setMessage("Motivo Parado")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert);

                    // Botón negativo (No)
                    builder.setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

                    // Botón positivo (Sí) sin listener; se gestiona tras mostrar el diálogo
                    builder.setPositiveButton(R.string.si, null);

                    final AlertDialog alert = builder.create();
                    alert.show();

                    // Obtener el botón positivo después de crear el diálogo
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Obtener contenido de observaciones
                            String observaciones = input.getText().toString().trim();

                            // Validar que observaciones no esté vacío
                            if (observaciones.isEmpty()) {
                                input.setError("Ingrese observaciones");
                                input.requestFocus();
                                return; // Evita cerrar el diálogo si la validación falla
                            }

                            // Obtener motivo seleccionado
                            MotivoParado motivo = DataContext.getMotivoParadoConflictivo()
                                    .getParadoByDescripcion(spMotivoParado.getSelectedItem().toString());

                            // Guardar datos y cerrar el diálogo
                            parte.setMotivoParado(motivo.getCodigo());
                            parte.setObservacionesParado(observaciones);
                            saveModel1();
                            alert.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(this, "No hay datos en Motivo Parado, sincronizar Maestros", Toast.LENGTH_SHORT).show();
                }
                return false;
            } else {
                return saveModel1();
            }
        } else {
            String pregunta = Company.isSoren() ? "El aparato esta parado, ¿Desea continuar?" : "Va a dejar parado este aparato, ¿Esta seguro?";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(pregunta)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        saveModel1();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            builder.create().show();
            return false;
        }
    }

    private boolean saveModel1() {
        if (isSoren && !StringUtils.isEmpty(parte.getObservacionesInternas())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Confirma el envío de email al supervisor de las observaciones internas?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        parte.setCheck1(true);
                        saveModel2();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> {
                        dialog.cancel();
                        parte.setCheck1(false);
                        saveModel2();
                    });
            builder.create().show();
            return false;
        } else if (Company.isAlcala()) {
            if (parte.isFinalizado() && (parte.getMateriales() == null || parte.getMateriales().isEmpty())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Seguro que no debe indicar materiales?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> saveModel2())
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                builder.create().show();
                return false;
            }
        }
        return saveModel2();
    }

    private boolean saveModel2() {
        boolean needFechaFin = (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isOctavio() || Company.isCume24() || Company.isDurango());
        if ((needFechaFin && parte.getFechaFin() == null) || (!needFechaFin && !(Company.isEverest() || Company.isUtebo() || Company.isQualityLimp() || Company.isTeide() || Company.isTsi()))) {
            if (Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
                if (Company.hasFechaFinEdit() || Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
                    if (parte.getFechaFinEdit() == null)
                        parte.setFechaFinEdit(new Date());
                }
            } else {
                parte.setFechaFin(new Date());
            }
        }
        if (Company.isOnLevel() && parte != null) {
            List<Recordatorio> items = DataContext.getRecordatorios().getActiveByCodigoAparato(parte.getCodigoAparato(), DorderelApplication.getCodigoOperario(), false);
            if (!items.isEmpty()) {
                for (Recordatorio item : items) {
                    if (item.getFechaFin() == null) {
                        item.setFechaFin(new Date());
                    }
                    DataContext.getRecordatorios().update(item);
                }
            }
        }
        if (parte != null && Company.isAsmon()) {
            if (StringUtils.isEquals(parte.getPassPda(), "*")) {
                parte.setFechaFin(parte.getFechaInicio());
            }
        }
        if (parte != null && parte.getFechaEntrada() == null) {
            parte.setFechaEntrada(parte.getFechaInicio());
        }
        if (parte != null && parte.getFechaSalida() == null) {
            parte.setFechaSalida(parte.getFechaFin());
        }
        if (parte != null && parte.getIncidenciaFirma() == 2) parte.setFinalizado(false);
        if (isDepablos && parte.getIncidenciaFirma() == 1) parte.setFinalizado(false);
        if (Company.isAsvall())
            parte.setNumPartePDA(DataContext.getUsers().getNextNumParteParte(parte.getCodigoOperario()));
        DataContext.getRegistroOperarios().finaliza("P", parte.getId());
        if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) parte.setValSer1(22);
        if (Company.isErsce() && parte.isFinalizado() && anomalia != null) {
            anomalia.setFechaFin(parte.getFechaFin());
            anomalia.setResolucion(parte.getResolucion());
            anomalia.setFechaTraspaso(null);
            DataContext.getAnomalias().update(anomalia);
        }
        if (Company.hasFechaFinEdit() || Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
            parte.setFechaFin(parte.getFechaFinEdit());
        }
        if (DataContext.getPartes().update(parte) > 0) {
            DataContext.getStock().ActualizaStockMateriales("parte_id", parte.getId(), true);
            if (aparato != null) {
                if (aparato.isPendienteTraspaso())
                    DataContext.getAparatos().update(aparato);
                DataContext.getContactos().update(aparato.getContactos());
                DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), parte.getEstadoAparato());
                if (isIntegral && aparato.isAtencionPreferente() != parte.isCheck1()) {
                    DataContext.getAparatos().updateField(aparato.getCodigoAparato(), "atencionPreferente", parte.getEstadoAparato());
                }
            }
            if (parte.isFinalizado() && idRecordatorio > 0) {
                Recordatorio item = DataContext.getRecordatorios().getById(idRecordatorio);
                if (item != null) {
                    item.setFechaFin(new Date());
                    item.setTipo("P");
                    item.setIdRel(parte.getId());
                    DataContext.getRecordatorios().update(item);
                }
            }
            if (Company.hasGastos()) {
                DataContext.getGastos().markToSend("P", parte.getId());
            }
            TrackerService.Track(this, "P2", parte.getId());
            Intent result = new Intent();
            result.putExtra("RESULT_ID", parte.getId());
            setResult(RESULT_OK, result);
            finish();
            return true;
        } else {
            Toast.makeText(this, R.string.msg_error_grabar_parte, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void discardModel() {
        DataContext.getRecordatorios().undo("P", parte.getId());
        DataContext.getRegistroOperarios().finaliza("P", parte.getId());
        if (isNewParte || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
            DataContext.getPartes().delete(parte);
            if (Company.hasGastos()) {
                DataContext.getGastos().deleteByTipoIdRel("P", parte.getId());
            }
        }
    }

    private void doMapView() {
        if (aparato == null) return;
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("codigoAparato", aparato.getCodigoAparato());
        startActivity(intent);
    }

    private boolean checkPassword(String pass) {
        Calendar ahora = Calendar.getInstance();
        int codigo_operario = Integer.parseInt(parte.getCodigoOperario());
        String passHora = Integer.toString(ahora.get(Calendar.DAY_OF_MONTH) * (ahora.get(Calendar.MONTH) + 1) * codigo_operario);
        String passFde = passHora + parte.getCodigoAparato() + "P";
        if ((!StringUtils.isEmpty(passHora) && (StringUtils.isEquals(pass, passHora) || StringUtils.isEquals(pass, passFde)))
                || StringUtils.isEquals(pass, StringUtils.left(StringUtils.getSHA256(passFde), 4))) {
            parte.setPassPda(pass);
            return true;
        }
        return false;
    }

    private void ConfirmSaveModel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_confirm_grabar_parte)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> saveModel())
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        builder.create().show();
    }

    @Override
    public String getCodigoAparato() {
        return parte.getCodigoAparato();
    }

    @Override
    public void editContacto(Contacto contacto) {
        Intent intent = new Intent(this, FichaContactoActivity.class);
        if (contacto != null) {
            intent.putExtra("PARAM_ID", contacto.getId());
        }
        intent.putExtra("PARAM_CODIGO_APARATO", parte.getCodigoAparato());
        startActivityForResult(intent, 10);
    }

    private void loadMaterialesInfo() {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        if (Company.isPolo()) {
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAparato?codigoaparato=" + parte.getCodigoAparato());
            intent.putExtra("PARAM_TITLE", "Consultar Materiales");
        }
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(intent);
    }

    private void loadPresupuestoInfo() {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        if (Company.isAsvall()) {
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/SolicitudPresupuestos?codigoAparato=" + parte.getCodigoAparato());
            intent.putExtra("PARAM_TITLE", "Consulta Presupuestos Realizados");
        }
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateModelFacturacion();
        updateModel();
        if (Company.isYelamos()) DorderelApplication.isInFicha = false;
    }

    private boolean checkPasswordMecano(String pass) {
        try {
            if (StringUtils.isEmpty(pass)) {
                return false;
            }
            int codigoOperario = Integer.parseInt(parte.getCodigoOperario());
            int passCode = Integer.parseInt(pass);
            Calendar ahora = Calendar.getInstance();
            int passDecodificado = passCode - ahora.get(Calendar.DAY_OF_MONTH)
                    * (ahora.get(Calendar.MONTH) + 1) * codigoOperario;
            int horas = passDecodificado / 60;
            int minutos = passDecodificado % 60;
            Calendar validez = Calendar.getInstance();
            validez.set(ahora.get(Calendar.YEAR), ahora.get(Calendar.MONTH),
                    ahora.get(Calendar.DAY_OF_MONTH), horas, minutos, 0);
            if (horas <= 24 && horas >= 0 && minutos >= 0 && ahora.getTime().before(validez.getTime())) {
                parte.setPassPda(pass);
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    private void calcularNumHoras() {
        Date fe = parte.getFechaInicio();
        Date fs = parte.getFechaFinEdit();
        if (fe != null && fs != null) {
            Calendar fechaInicioCalendar = Calendar.getInstance();
            fechaInicioCalendar.setTime(fe);
            Calendar fechaFinCalendar = Calendar.getInstance();
            fechaFinCalendar.setTime(fs);

            long diferenciaEnMillis = fs.getTime() - fe.getTime();
            long totalMinutos = diferenciaEnMillis / (60 * 1000);
            long horas = totalMinutos / 60;
            long minutos = totalMinutos % 60;
            String salida = String.format("%d.%02d", horas, minutos);
            double result = Double.parseDouble(salida);
            parte.setHorasFuncionamiento(result);
            ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, result, false);
        }
    }
}
