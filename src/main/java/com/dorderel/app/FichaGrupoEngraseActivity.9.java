package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.printing.PrintTicketEngrase;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FichaGrupoEngraseActivity extends Activity {
    private final boolean allowModificarFechasFirmaEnEngrase =
            Company.isCORCAN() || Company.isNexoted() || Company.isABA() || Company.isMeleva() || Company.isReco() ||
                    Company.isAL2Gruas() || Company.isInel() || Company.isDurango() ||
                    Company.isExcelsior() || Company.isPuertasJurado();

    private String fromParte;

    private boolean isNewGrupo;

    private boolean isVertitec = false;

    private GrupoEngrase grupo;

    private Aparato primerAparato;

    /**
     * When a final reading is required and the screen was not opened from a parte, a code prompt
     * is shown first instead of saving directly; for Ruiz this only applies once the grease job
     * has ended.
     */
    public void preSaveModel() {
        if ((Company.isRequerirLecturaFin() && StringUtils.isEmpty(fromParte) && !Company.isRuiz() && !Company.isInmape() && !Company.isSerkiERP() && !Company.isHerco()) ||
                (Company.isRequerirLecturaFin() && hasEngraseEnded() && StringUtils.isEmpty(fromParte) && Company.isRuiz() && !Company.isInmape() && !Company.isSerkiERP() && !Company.isHerco()
                )) {
            updateModel();
            updateModelFacturacion();
            if (validateModel()) {
                if (Company.isDaber())
                    ViewUtils.promptCode(this, getAparatosDone(), "G", "S", Company.noPromptCode(grupo.getFechaInicio()));
                else if (Company.isAsmon() || (Company.isPlamber() && primerAparato != null && !primerAparato.getTipoAparato2().equals("Pue")))
                    ViewUtils.promptCode(this, getAparatosDone(), "E", "S", Company.noPromptCode(grupo.getFechaInicio()), hasSoloVisita());
                else if (Company.isHerclem())
                    ViewUtils.promptCode(this, getAparatosDone(), String.valueOf(grupo.getId()), "E", "S", Company.noPromptCode(grupo.getFechaInicio()), hasSoloVisita());
                else if (Company.isPlamber())
                    saveModel();
                else
                    ViewUtils.promptCode(this, getAparatosDone(), "E", "S", Company.noPromptCode(grupo.getFechaInicio()));
            }
        } else {
            saveModel();
        }
    }

    /**
     * Falls back to the stored lines when the group has none loaded; true if any line is a visit
     * only.
     */
    private boolean hasSoloVisita() {
        List<LineaEngrase> lineas;

        lineas = grupo.getLineas();
        if (lineas == null)
            lineas = DataContext.getEngrases().getLineasByIdGrupo(grupo.getId());

        if (lineas != null) {
            for (LineaEngrase li : lineas) {
                if (li.isSoloVisita())
                    return true;
            }
        }
        return false;
    }

    public void saveModel() {
        // The end date comes from Internet time, with the device clock as fallback; saving
        // continues asynchronously in onPostExecute.
        if (Company.isTeide()) {
            AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... args) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date internetDate) {
                    if (internetDate != null) {
                        grupo.setFechaFin(internetDate);
                    } else {
                        grupo.setFechaFin(new Date());
                    }
                    saveModel1();
                }
            };
            task.execute();
        } else if (Company.isTsi()) {
            if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
                return;
            }
            AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
                @Override
                protected Date doInBackground(Void... args) {
                    return NetworkTime.getInternetTimeSync();
                }
                @Override
                protected void onPostExecute(Date internetDate) {
                    if (internetDate != null) {
                        grupo.setFechaFin(internetDate);
                        saveModel1();
                    } else {
                        Toast.makeText(FichaGrupoEngraseActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
                    }
                }
            };
            task.execute();
        } else {
            saveModel1();
        }
    }

    public boolean saveModel1() {
        updateModel();
        updateModelFacturacion();

        if (!validateModel())
            return false;

        return saveModel0();
    }

    /**
     * Validates every line and either saves at once or asks for confirmation; any failed check
     * shows a message and returns false without saving.
     */
    private boolean saveModel0() {
        StringBuilder lista = null;
        List<LineaEngrase> tmplineas;
        int j = 0, f=0, i=0, V=0;
        boolean any_fichaje = false, all_fichajes = true;

        // For this company, lines already in memory, on the group or on its engrases, are used in
        // preference to reloading them from storage.
        if (!Company.isDurango())
            tmplineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
        else {
            if (grupo.getLineas() != null && !grupo.getLineas().isEmpty())
                tmplineas = grupo.getLineas();
            else if (grupo.getEngrases() != null && grupo.getEngrases().stream().anyMatch(e -> e.getLineas() != null && !e.getLineas().isEmpty())) {
                tmplineas = new ArrayList<>();
                List<LineaEngrase> finalTmplineas = tmplineas;
                grupo.getEngrases().forEach(e -> { if (e.getLineas() != null) finalTmplineas.addAll(e.getLineas()); });
            } else {
                tmplineas = DataContext.getGrupoEngrases().getLineasGrupo(grupo);
            }
        }

        int verificarChecklist = DorderelApplication.getTipoVerificacionChecklist();
        boolean avisarAusente = (grupo.getIncidenciaFirma() == 2 && !Company.isDepablos() && !Company.isSerki() && !Company.isAsgonza() && !Company.isJarama());

        for (LineaEngrase lin : tmplineas) {
            // For this company a line left without an end date is closed now but marked not
            // finished, so it is kept and saved instead of being listed as not done and deleted.
            if (Company.isSerkiERP()) {
                if (lin.getFechaFin() == null) {
                    lin.setFechaFin(new Date());
                    lin.setFinalizado(false);
                }
            }

            // A line counts as done when it has an end date; i counts these lines, j counts the
            // ones among them not marked finished, and lines without an end date are listed as not
            // done and later deleted in saveModel2.
            if (lin.getFechaFin() != null) {
                i++;
                if (!lin.isFinalizado())
                    j++;  // líneas no finalizadas
                else if (avisarAusente) {
                    ViewUtils.toast(this, "No puede haber mantenimientos finalizados si el cliente está ausente!");
                    return false;
                }
                any_fichaje |= lin.hayFichaje();
                if (Company.isVilber()) {
                    // En ascensores y elevadores hay que verificar todos los fichajes
                    Engrase eng = DataContext.getEngrases().getById(lin.getEngrase().getId());
                    if (eng != null) {
                        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(eng.getCodigoAparato());
                        if (aparato != null && (StringUtils.contains(aparato.getTipoAparato(), "ascensor") ||
                                StringUtils.contains(aparato.getTipoAparato(), "elevador"))) {
                            // Lifts and elevators need every clock-in; other machine types need
                            // only one.
                            all_fichajes &= lin.hayTodosFichajes();
                        } else
                            all_fichajes = lin.hayFichaje() & all_fichajes;
                    }
                } else
                    all_fichajes = lin.hayTodosFichajes() & all_fichajes;

                if (Company.isAlapont()) {
                    // Check fotos
                    List<Foto> fotos = DataContext.getFotos().getByIdLineaEngrase(lin.getId());
                    if (fotos != null)
                        f += fotos.size();
                    if (!StringUtils.isEmpty(lin.getNumPartePDA()))
                        V++;
                }

                // With the client absent, any checked checklist item contradicts the absence, so
                // the save is refused.
                if (Company.isInel()) {
                    if (avisarAusente) {
                        Engrase eng = DataContext.getEngrases().getById(lin.getEngrase().getId());
                        Aparato ap = DataContext.getAparatos().getByCodigoAparato(eng.getCodigoAparato());
                        DataContext.getChecklistDef().fill(ap, lin, eng, DorderelApplication.getModoSeleccionChecklist(), null);
                        if (lin.getChecklist() != null) {
                            boolean somethingChecked = false;
                            for (Checklist item : lin.getChecklist())
                                somethingChecked = somethingChecked || item.isChecked();
                            if (somethingChecked) {
                                ViewUtils.toast(this, R.string.departamento);
                                return false;
                            }
                        }
                    }
                }

                // Verificar checklist
                if (verificarChecklist > 0 && lin.isFinalizado() && !Company.isVilber() && !Company.isAsgonza() && !Company.isJarama()) {
                    boolean valid = true;
                    Engrase engras = DataContext.getEngrases().getById(lin.getEngrase().getId());
                    if (lin.getChecklist() == null && engras != null) {
                        Aparato ap = DataContext.getAparatos().getByCodigoAparato(engras.getCodigoAparato());
                        DataContext.getChecklistDef().fill(ap, lin, engras, DorderelApplication.getModoSeleccionChecklist(), null);
                    }

                    // This break leaves the whole line loop, not just the checklist check, so
                    // later lines skip every check and are not counted in i or the not-done list.
                    if ((Company.isSerkiERP() || Company.isNeuliftInmape()) && grupo.isNoRealizable()) {
                        // Si marcamos mantenimiento no realizable no tenemos que verificar el checklist
                        break;
                    } else if ((!Company.isSerki() || grupo.getIncidenciaFirma() != 2) && engras != null && !lin.getChecklist().isEmpty()) {
                        String sComboMant = String.format("%s-%s\n", engras.getCodigoAparato(), engras.getDomicilioAparato());
                        int j2 = 0;
                        // With mode 2 every item must be checked; with mode 1, j2 ends at 1 if at
                        // least one item is checked, and at least one is required.
                        for (Checklist item : lin.getChecklist()) {
                            if (verificarChecklist == 2 && !item.isChecked()) {
                                // En el caso de ASVALL solo se obliga a verificar el checklist cuando el usuario no ha marcado la opcion de Cliente ausente
                                if (!Company.isAsvall()) {
                                    sComboMant += getString(R.string.verificar_t_checklist) + "\n";
                                    valid = false;
                                    break;
                                }
                                else if (grupo.getIncidenciaFirma() != 2) {
                                    sComboMant += getString(R.string.verificar_t_checklist) + "\n";
                                    valid = false;
                                    break;
                                }
                            }
                            j2 |= item.isChecked() ? 1 : 0;
                        }
                        if (verificarChecklist == 1 && j2 == 0) {
                            sComboMant += getString(R.string.verificar_checklist) + "\n";
                            valid = false;
                        }
                        if (!valid) {
                            Toast toast1 = Toast.makeText(this, sComboMant,
                                    Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.TOP, 50, 50);
                            toast1.show();
                            return false;
                        }
                    }
                }
            } else {
                // Lista de aparatos no realizados
                if (lista == null) {
                    lista = new StringBuilder();
                    lista.append(getResources().getText(R.string.msg_info_aparatos_norealizados) + "\n");
                }
                Engrase eng = DataContext.getEngrases().getById(lin.getEngrase().getId());
                lista.append(String.format("%s-%s\n", eng.getCodigoAparato(), eng.getDomicilioAparato()));
            }
        }

        if (j > 0 && Company.isSoren()) {
            Toast toast1 = Toast.makeText(this, "Hay mantenimientos preventivos no comprobados y verificados!",
                    Toast.LENGTH_LONG);
            toast1.setGravity(Gravity.TOP, 50, 50);
            toast1.show();
            return false;
        }

        if (i == 0) {
            Toast toast1 = Toast.makeText(this,
                    R.string.msg_error_ningun_engrase,
                    Toast.LENGTH_LONG);
            toast1.setGravity(Gravity.TOP, 50, 50);
            toast1.show();
            return false;
        }

        // Clock-in checks are skipped when the client is absent (incidence 2). modoFichajes 0
        // needs no clock-in, any non-zero value needs at least one, and 2 needs all of them.
        if (grupo.getIncidenciaFirma() != 2 && !Company.isAsvall() && !Company.isLevagalia()) {
            int modoFichajes = DorderelApplication.getModoFichajesRevisiones();
            if (Company.isAso()) {
                // Dependiendo del tipo de aparato, hay que ficharse una o dos veces
                for (LineaEngrase lin : tmplineas) {
                    Engrase engrase = DataContext.getEngrases().getById(lin.getEngrase().getId());
                    Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
                    if (aparato == null) return false;
                    if (aparato.getTipoSuspension() != null && aparato.getTipoSuspension().equals("SES")) {
                        if (lin.getNumFichajes() < 1) {
                            Toast toast1 = Toast.makeText(this,
                                    "El aparato " + aparato.getCodigoAparato() + " tipo silla debes ficharse al menos una vez",
                                    Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.TOP, 50, 50);
                            toast1.show();
                            return false;
                        }
                    } else {
                        if (lin.getNumFichajes() < 2) {
                            Toast toast1 = Toast.makeText(this,
                                    "El aparato " + aparato.getCodigoAparato() + " debe ficharse al menos dos veces",
                                    Toast.LENGTH_LONG);
                            toast1.setGravity(Gravity.TOP, 50, 50);
                            toast1.show();
                            return false;
                        }
                    }
                }
            } else {
                if (!Company.isDomingo() && !Company.isAsmon() && !Company.isLCM() && !Company.isPaneBianco() && !Company.isAltair() && !Company.isCiasur() && !any_fichaje && modoFichajes != 0 && grupo.getIncidenciaFirma() != 1) {
                    Toast toast1 = Toast.makeText(this, R.string.msg_error_ningun_fichaje,
                            Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.TOP, 50, 50);
                    toast1.show();
                    return false;
                }
                if (!Company.isAsmon() && !Company.isAltair() && !Company.isCiasur() && !all_fichajes && modoFichajes == 2) {
                    Toast toast1 = Toast.makeText(this, R.string.msg_error_sin_todos_fichajes,
                            Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.TOP, 50, 50);
                    toast1.show();
                    return false;
                }
            }
        }

        if (Company.isAlapont()) {
            if ((grupo.getIncidenciaFirma() == 2 || grupo.getIncidenciaFirma() == 4) && V == 0) {
                Toast toast1 = Toast.makeText(this, getString(R.string.numero_parte_interno_required),
                        Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.TOP, 50, 50);
                toast1.show();
                return false;
            }

            // f sums the photos of all finished lines, so these limits apply to the group total,
            // not to each machine.
            if (grupo.getIncidenciaFirma() == 4 && f <= 7) {
                Toast toast1 = Toast.makeText(this, "Debe realizar una foto del comprobante", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.TOP, 50, 50);
                toast1.show();
                return false;
            }
            // Verificar fotos
            if ((grupo.getIncidenciaFirma() == 0 || grupo.getIncidenciaFirma() == 1 || grupo.getIncidenciaFirma() == 4 || grupo.getIncidenciaFirma() == 3) && f < 6) {
                Toast toast1 = Toast.makeText(this, "Debe realizar dos fotos del aparato y todas las fotos de instalación", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.TOP, 50, 50);
                toast1.show();
                return false;
            }
        }

        // When every line has an end date the save goes through at once; otherwise the user must
        // confirm the list of machines not done, and the confirmation runs saveModel2 later, so
        // this method returns false even though the save may still happen.
        if (lista == null) {
            // Todos los aparatos realizados
            return saveModel2(tmplineas, i);
        } else {
            final List<LineaEngrase> finalTmplineas = tmplineas;
            final int fi = i;
            lista.append("\n" + getResources().getText(R.string.desea_continuar));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion).setMessage(lista.toString())
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        dialog.cancel();
                        saveModel2(finalTmplineas, fi);
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Only reached after the confirmation dialog is shown; callers cannot rely on this value
        // to know whether the group was saved.
        return false;
    }

    private boolean saveModel2(List<LineaEngrase> tmplineas, int i) {
        if (isVertitec || Company.isVilber())
            updateModelFacturacion();

        final boolean editable = allowModificarFechasFirmaEnEngrase || Company.isZaragoza() ||
                Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() ||
                Company.isDepablosERP() || Company.isCentral() || Company.isOctavio() ||
                Company.isCume24();
        // The system time is used when the end date is editable but the user has not set one yet,
        // or when it is not editable and the company does not take its end time from Internet time
        // in saveModel.
        if (editable && grupo.getFechaFin() == null ||
                (!editable && !Company.isTeide() && !Company.isTsi()))
             // Si la fecha es editable salvo que ésta ya la haya modificado el usuario saco la fecha del sistema
             // En caso contrario, salvo que use la fecha de Internet, utilizo la del sistema
            grupo.setFechaFin(new Date());

        if (Company.isNexoted())
            grupo.setFechaDesplazamiento(grupo.getFechaInicio());

        // A user-edited end date overrides the one set just above; the order of these steps
        // decides which end date wins.
        if (Company.hasFechaFinEdit() || Company.isNexoted() || Company.isDurango() ||
                Company.isReco() || Company.isImeleva() || Company.isPuertasJurado()) // La fecha fin será modificable, para esas compañías
            if (grupo.getFechaFinEdit() != null)
                grupo.setFechaFin(grupo.getFechaFinEdit());

        if (Company.isAsmon() && grupo.isCheck1())
            // Si se ha marcado check1, se usa la fecha inicio como fecha final
            grupo.setFechaFin(grupo.getFechaInicio());

        // Entry and exit default to the group's start and end, so they must be filled after the
        // final end date is chosen.
        if (grupo.getFechaEntrada() == null)
            grupo.setFechaEntrada(grupo.getFechaInicio());
        if (grupo.getFechaSalida() == null)
            grupo.setFechaSalida(grupo.getFechaFin());

        if (Company.isVertitec()) {
            String numParte = grupo.getCodigoOperario() + StringUtils.getKeyFromDate(grupo.getFechaFin());
            grupo.setNumPartePDAGrupo(numParte);
        }

        // With the client absent, every saved line is stored as not finished, except for the
        // companies left out below.
        boolean avisarAusente = grupo.getIncidenciaFirma() == 2;
        long timeini = grupo.getFechaInicio().getTime();
        long timefin = grupo.getFechaFin().getTime();
        // Spreads the group's total span evenly over the i lines that have an end date; i is never
        // zero here because saveModel0 rejects a save with no such lines first. Example: start
        // 10:00, end 11:30, i = 3 gives 30 minutes per line.
        long duracionCalculada = (timefin - timeini) / i;

        if ((Company.isDepablos() || Company.isAswen()) && grupo.getIncidenciaFirma() == 1) {
            // Marcar manto no finalizado
            avisarAusente = true;
        }

        boolean generarDuracion = !Company.isJohima() && !Company.isMacpuarsa() && !Company.isElite() && !Company.isRycam() && !Company.isOctavio() && !Company.isNube() && !Company.isPulse() && !Company.isAplus() && !allowModificarFechasFirmaEnEngrase;

        Date fi = grupo.getFechaInicio();

        // Lines are chained in list order, so each line starts where the previous one ended and
        // the last one ends at the group's end time, up to the integer-division remainder of
        // duracionCalculada.
        for (LineaEngrase lineaEngrase : tmplineas) {
            if (lineaEngrase.getFechaFin() != null) {
                if (generarDuracion) {
                    // Distribuir la duracion del mantenimiento
                    lineaEngrase.setFechaInicio(fi);
                    timeini += duracionCalculada;
                    Date fecha_aux = new Date(timeini);
                    lineaEngrase.setFechaFin(fecha_aux);
                    fi = fecha_aux;
                }

                if (avisarAusente && !Company.isDepablos() && !Company.isAsgonza() && !Company.isJarama() && !Company.isSerki()) {
                    lineaEngrase.setFinalizado(false);
                }

                if (!StringUtils.isEmpty(grupo.getNumPartePDAGrupo())) {
                    lineaEngrase.setNumPartePDA(grupo.getNumPartePDAGrupo());
                }

                DataContext.getEngrases().update(lineaEngrase);

                // Only finished lines copy their end date to the summary Engrase; unfinished ones
                // leave it as it was.
                if (lineaEngrase.isFinalizado()) {
                    Engrase resumen = DataContext.getEngrases().getById(lineaEngrase.getEngrase().getId());
                    if (resumen != null) {
                        resumen.setFechaFin(lineaEngrase.getFechaFin());
                        DataContext.getEngrases().update(resumen);
                    }
                    if (Company.isBosa() || Company.isBosaWB()) {
                        String vb = StringUtils.getKeyFromDate(grupo.getFechaFin());
                        grupo.setNumPartePDAGrupo(vb);
                    }
                }

                DataContext.getStock().ActualizaStockMateriales("engrase_id", lineaEngrase.getId(), true);
            } else {
                // Borrar linea
                DataContext.getEngrases().deleteLinea(lineaEngrase);
            }

            // When the group is marked not doable, the summary end date is cleared on the loaded
            // object only; it is not saved here.
            if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
                Engrase resumen = DataContext.getEngrases().getById(lineaEngrase.getEngrase().getId());
                if (resumen != null && grupo.isNoRealizable())
                    // Lo marco como no realizado
                    resumen.setFechaFin(null);
            }
        }

        // The result is set and the screen closed only when the group row was actually updated.
        if (DataContext.getGrupoEngrases().update(grupo) > 0) {
            if (Company.hasGastos())
                DataContext.getGastos().markToSend("G", grupo.getId());
            Intent i2 = new Intent();
            i2.putExtra("RESULT_ID", grupo.getId());
            setResult(Activity.RESULT_OK, i2);
            if (Company.isBosaWB()) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("¿Desea imprimir el ticket?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> {
                            // The screen closes only after a successful print; on failure the
                            // error is shown and the user stays here.
                            try {
                                PrintTicketEngrase printer = new PrintTicketEngrase(this, grupo.getId());
                                if (Company.isExcelsior())
                                    printer.genericPrint();
                                else
                                    printer.print();
                                finish();
                            } catch(Exception e) {
                                Toast.makeText(FichaGrupoEngraseActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, id) -> finish());
                builder2.create().show();
                return true;
            } else {
                finish();
                return true;
            }
        } else {
            Toast.makeText(this, R.string.msg_error_grabar_engrase, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reminders are always undone; the group, its engrases with a negative id and its expenses are
     * deleted only when the group was created on this screen.
     */
    private void discardModel() {
        DataContext.getRecordatorios().undo("E", grupo.getId());
        if (isNewGrupo) {
            // Borrar los engrases con idEngrase negativo
            if (grupo.getEngrases() != null) {
                for (Engrase item : grupo.getEngrases()) {
                    if (item.getIdEngrase() < 0)
                        DataContext.getEngrases().delete(item);
                }
            }

            DataContext.getGrupoEngrases().delete(grupo);
            if (Company.hasGastos())
                DataContext.getGastos().deleteByTipoIdRel("G", grupo.getId());
        }
    }

    public void editContacto(Contacto contacto) {
        Intent i = new Intent(this, FichaContactoActivity.class);
        if (contacto != null)
            i.putExtra("PARAM_ID", contacto.getId());
        // Takes the machine code from the group's first engrase; this needs at least one engrase
        // in the group.
        i.putExtra("PARAM_CODIGO_APARATO", ((Engrase) grupo.getEngrases().get(0)).getCodigoAparato());
        startActivityForResult(i, 13);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 15, 3, R.string.observaciones_aparato);
        if (Company.isFersa())
            menu.add(0, 16, 3, R.string.open_navigator);
    }
}
