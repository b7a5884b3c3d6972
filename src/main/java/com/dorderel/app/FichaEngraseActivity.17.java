package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.MotivoParado;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FichaEngraseActivity extends Activity implements 
		ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener {
	
	private Aparato aparato;
	private Engrase engrase;
	private boolean isAlapont;
	private boolean isAsvall;
	private boolean isCamprubi;
	private boolean isMecano;
    private LineaEngrase linea;
    private boolean requerirLecturaInmape = false;
    private int incidenciaFirma = 0;

    /**
     * Returns an empty string when the dates are valid or either is missing; otherwise a message
     * starting with a newline so it can be appended to other validation messages.
     */
    private String validateFechasFirmas() {
        String strFechaInvalid = "";
        if (linea.getFechaFin() != null && linea.getFechaInicio() != null && linea.getFechaInicio().after(linea.getFechaFin()))
            strFechaInvalid = "\nLa Fecha Inicio no puede ser superior a la Fecha Fin";
        return strFechaInvalid;
    }
    /**
     * True when the aparato does not require photos; otherwise all four types EHO, ECB, ECD and
     * ECM must be present, and any one missing makes it false.
     */
    private boolean hasFotosObligatorias() {
        if (aparato != null && aparato.isFotosObligatorias()) {
            // Photos are loaded from the database only once and cached on the line, so later calls
            // reuse that list.
            List<Foto> fotos = linea.getFotos();
            if (fotos == null) {
                fotos = DataContext.getFotos().getByIdLineaEngrase(linea.getId());
                linea.setFotos(fotos);
            }
            boolean foundEHO = false, foundECB = false, foundECD = false, foundECM = false;
            for (Foto fo : fotos) {
                if (StringUtils.isEquals("EHO", fo.getTipo()))
                    foundEHO = true;
                else if (StringUtils.isEquals("ECB", fo.getTipo()))
                    foundECB = true;
                else if (StringUtils.isEquals("ECD", fo.getTipo()))
                    foundECD = true;
                else if (StringUtils.isEquals("ECM", fo.getTipo()))
                    foundECM = true;
            }
            return foundEHO && foundECB && foundECD && foundECM;
        }
        return true;
    }
    /**
     * True as soon as any material is not provisional; false for a null or empty list.
     */
    private boolean hasMaterialesSinConfirmar() {
        if (linea.getMateriales() != null && !linea.getMateriales().isEmpty()) {
            for (Material mat : linea.getMateriales())
                if (!mat.isProvisional())
                    return true;
        }
        return false;
    }

	/**
	 * Runs the checks before saving. Whenever a dialog is shown this returns false and the save
	 * continues later from the dialog's button through saveModel0, so a false result does not
	 * always mean the save was rejected.
	 */
	private boolean saveModel(){
        updateModel();
        boolean marcajeConFazCubierta = Company.isInmape() ||
                Company.isSerkiERP() || Company.isHerco();

        // The checklists are filled before validateModel so that validation and the unchecked-item
        // check below see them.
        if (linea.getChecklist() == null && !isAlapont) {
            fillChecklist();
        }
        if (linea.getChecklistSeguridad() == null && DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
            DataContext.getChecklistDefSeguridad().fill(aparato, linea);
        }
        if (!validateModel()) {
            return false;
        }
        //Checklist no rellenado:
        boolean checklistMal = false;
        // A single unchecked item is enough to ask for confirmation.
        if ((Company.isInapelsa() || isCamprubi) && linea.getChecklist() != null) {
            for (Checklist check: linea.getChecklist())
                if (!check.isChecked()) {
                    checklistMal = true;
                    break;
                }
        }
        //Faltan los fichajes QR:
        boolean fichajesMal = false;
        if (isMecano || isAsvall || Company.isAmsa() || Company.isInyman() ||
                Company.isMar() || marcajeConFazCubierta) {
            // For Mecano, platform-like types need only the hueco and maquinas readings, some load
            // platforms and hydraulic dumbwaiters also need poleas, and every other type needs all
            // four.
            if (isMecano) {
                if (StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.plataforma)) ||
                        StringUtils.contains(aparato.getTipoAparato2(), getString(R.string.montaplatos)) ||
                        StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.salva_escaleras)) ||
                            StringUtils.isEquals(aparato.getTipoAparato2(), getString(R.string.escaleras_mecanicas))) {//las plataformas no necesitan PR ni Cabina
                    fichajesMal = linea.getMarcajeHueco() == null || linea.getMarcajeMaquinas() == null;
                }
                else if (StringUtils.contains(aparato.getTipoAparato2(), "PLATAFORMA USO CARGA") ||
                            StringUtils.contains(aparato.getTipoAparato2(), "ESCENARIO MOVIL") ||
                            StringUtils.isEquals(aparato.getTipoAparato2(), "MONTAPLATOS HIDRAULICO")) {
                    fichajesMal = linea.getMarcajeHueco() == null || linea.getMarcajeMaquinas() == null ||
                            linea.getMarcajePoleas() == null;
                }
                else
                    fichajesMal = linea.getMarcajeHueco() == null || linea.getMarcajeMaquinas() == null ||
                            linea.getMarcajePoleas() == null || linea.getMarcajeCabina() == null;
            }
            // Asmon only requires the maquinas reading.
            if (Company.isAsmon() && linea.getMarcajeMaquinas() == null)
                fichajesMal = true;
            else if (Company.isAsvall()) {
                // Asvall fails only when all four readings are missing.
                if (linea.getMarcajeHueco() == null && linea.getMarcajeMaquinas() == null &&
                        linea.getMarcajePoleas() == null &&
                        linea.getMarcajeCabina() == null)
                    fichajesMal = true;
            }
            else if (Company.isMar()) {//Si por lo menos hay 2 fichajes los permite
                // Mar counts only hueco, maquinas and cabina: two of the three pass, for example
                // hueco plus cabina, while a single reading fails.
                int numQR = 0;
                if (linea.getMarcajeHueco() != null)
                    numQR++;
                if (linea.getMarcajeMaquinas() != null)
                    numQR++;
                if (linea.getMarcajeCabina() != null)
                    numQR++;
                if (numQR >= 2)
                    fichajesMal = false;
                else
                    fichajesMal = true;
            }
            else if ((Company.isAmsa() || Company.isInyman() || Company.isBeltran()) &&
                    linea.getMarcajeHueco() == null &&
                    linea.getMarcajeMaquinas() == null &&
                    linea.getMarcajeCabina() == null)
                fichajesMal = true;
        }

        // The checklist prompt takes priority over the QR checks; answering yes goes straight to
        // saveModel0 and skips the QR checks.
        if (checklistMal) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.verificar_puntos_checklist))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        saveModel0();
                    })

                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        }
        // This must come after the Asvall check above so that incidenciaFirma 2 can override it.
        if (Company.isAsvall() && incidenciaFirma == 2)
            fichajesMal = false;
        // For these companies a missing hueco reading always counts as missing readings.
        if (marcajeConFazCubierta && linea.getMarcajeHueco() == null)
            fichajesMal = true;
        // Bataller skips the QR prompts and only asks for reminders; this path returns false.
        if (Company.isBataller()) {
            askForRecordatorios();
        }
        else if ((fichajesMal && !marcajeConFazCubierta) ||
                (marcajeConFazCubierta &&
                        requerirLecturaInmape &&
                        getNumFichajesQR() == 0 &&
                        !StringUtils.isEquals(aparato.getTipoContrato(), "SIN CONTRATO"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion);
            builder.setMessage(getString(R.string.faltan_fichajes)+"\n\n"+
                    getString(R.string.pedir_contraseña));
            final EditText editText = new EditText(this);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            builder.setView(editText);

            // A valid code records the override time in marcajeOtros before saving. A wrong code
            // only shows a toast, and the dialog still closes, so the user has to save again.
            builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                String pass = editText.getText().toString();
                if ((Company.isMecano() && checkPasswordMecano(pass)) ||
                        (!Company.isMecano() && checkPassword(pass))) {
                    dialog.cancel();
                    linea.setMarcajeOtros(new Date());
                    saveModel0();
                }
                else {
                    Toast.makeText(FichaEngraseActivity.this, "Código inválido!", Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());


            builder.show();
        }
        else if (Company.isSerkiERP()) {
            // Serki asks for the code only when the line is finished and has no QR reading.
            if (linea.isFinalizado() && Company.isSerkiERP() && getNumFichajesQR() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.atencion);
                builder.setMessage(getString(R.string.faltan_fichajes)+"\n\n"+
                        "Introduzca el código de validación:");
                final EditText editText = new EditText(this);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                builder.setView(editText);

                builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                    String pass = editText.getText().toString();
                    if (checkPassword(pass)) {
                        dialog.cancel();
                        linea.setMarcajeOtros(new Date());
                        saveModel0();
                    }
                    else {
                        Toast.makeText(FichaEngraseActivity.this, "Código inválido!", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());


                builder.show();
                return false;
            }
            else
                return saveModel0();
        } else {
            // Alcala asks for confirmation when a finished line has no materials.
            if (Company.isAlcala() && linea.isFinalizado() &&
                    (linea.getMateriales() == null || linea.getMateriales().isEmpty())) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                alertDialogBuilder.setMessage("¿Seguro que no debe indicar materiales?").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> saveModel0())
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
            // estado 1: aparato parado
            else if (Company.isCoinsa() && linea.getEstadoAparato() == 1) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                alertDialogBuilder.setMessage("Aparato parado, ¿Desea continuar?").setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, (dialog, id) -> saveModel0())
                        .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return false;
            }
            else
                return saveModel0();
        }
        // Reached by the Bataller and password-prompt branches, which finish asynchronously.
        return false;
    }

    /**
     * An unfinished line needs confirmation. For Alapont the answer sets finalizado, and both yes
     * and no save. For other companies no cancels the save.
     */
    private boolean saveModel0() {
        if (!linea.isFinalizado()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setMessage(
                    isAlapont ? R.string.msg_engrase_nofinalizado_2 : R.string.msg_engrase_nofinalizado)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        dialog.cancel();
                        if (isAlapont)
                            linea.setFinalizado(true);
                        saveModePre11();
                    }).setNegativeButton(R.string.no, (dialog, id) -> {
                dialog.cancel();
                if (isAlapont) {
                    linea.setFinalizado(false);
                    saveModePre11();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        }
        else
            return saveModePre11();
    }

	/**
	 * An existing new work order for this aparato only triggers a warning. The dialog cannot be
	 * cancelled and has a single button, so saveModel1 always runs.
	 */
	private void ComprobarOT() {
		Long Np = DataContext.getOrdenesTrabajo().getAllNewAparato(
				DorderelApplication.getCodigoOperario(), engrase.getCodigoAparato());
		if (Np> 0){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setMessage(R.string.msg_ot_existente).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Aceptar, (dialog, id) -> saveModel1());
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();	  
			
		}else{
			saveModel1();
		}
		
	}

	/**
	 * Final company-specific prompts before saveModel1. Each dialog branch returns false and
	 * continues from its callback.
	 */
	private boolean saveModePre11(){
		// For Asmon, "Genera" in libre5 adds a reminder first; Asmon then always goes through
		// saveModePre2.
		if (Company.isAsmon() && StringUtils.isEquals(linea.getLibre5(), "Genera")) {
			new AlertDialog.Builder(this);
			ViewUtils.alert(this, "Atención", "Recuerda de apuntar los engrases pendientes en el libro de mantenimiento!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveModePre2();
				}
			});
			return false;
		}
		// estado 1: aparato parado
		else if (Company.hasHistoricoParadoAndConflictivo() && linea.getEstadoAparato() == 1) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView lblMotivoParado = new TextView(this);
			lblMotivoParado.setText("Motivo");
			final Spinner spMotivoParado = new Spinner(this);

			List<MotivoParado> allMotivoConflictivo = DataContext.getMotivoParadoConflictivo().getAllParados();
			// Without master data there is nothing to choose from, so the save is abandoned until
			// the data is synchronised.
			if (allMotivoConflictivo.isEmpty()) {
				Toast.makeText(FichaEngraseActivity.this, "No hay datos en Motivo Parado, " +
						"sincronizar Maestros", Toast.LENGTH_SHORT).show();
				return false;
			}
			spMotivoParado.setAdapter(new ArrayAdapter<MotivoParado>(getApplicationContext(),
					android.R.layout.simple_spinner_dropdown_item, allMotivoConflictivo));

			TextView lblDescripcion = new TextView(this);
			lblDescripcion.setText(R.string.observaciones);
			final EditText etDescripcion = new EditText(this);
			etDescripcion.setMinLines(5);
			etDescripcion.setGravity(Gravity.TOP | Gravity.LEFT);
			layout.addView(lblMotivoParado);
			layout.addView(spMotivoParado);
			layout.addView(lblDescripcion);
			layout.addView(etDescripcion);

			alert.setView(layout);

			alert.setMessage("Motivo Parado").setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.no, (dialog, id) -> {
						dialog.cancel();
					});
			// The positive listener is set after show(), because getButton returns the button only
			// once the dialog is shown. Replacing it keeps the dialog open while the observations
			// are empty.
			alert.setPositiveButton(R.string.si, null);

			final AlertDialog alertDialog = alert.create();
			alertDialog.show();
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String obs = etDescripcion.getText().toString().trim();
					if (obs.isEmpty()) {
						etDescripcion.setError("Ingrese observaciones");
						etDescripcion.requestFocus();
					} else {
						// The reason is looked up again by the spinner item's text, so that text
						// must match the description used by getParadoByDescripcion.
						MotivoParado motivoParado = DataContext.getMotivoParadoConflictivo()
								.getParadoByDescripcion(spMotivoParado.getSelectedItem().toString());
						linea.setMotivoParado(motivoParado.getCodigo());
						linea.setObservacionesParado(obs);

						saveModel1();
						alertDialog.dismiss();
					}
				}
			});
			return false;
		}
		else if (Company.isBeltran() && linea.isFinalizado()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Beltran must tick all three actions. The count check assumes each index is stored
			// once, which the checked/unchecked pairing keeps.
			final String[] items = {"Ha firmado el libro", "Apagado Luces", "Firma pegatina cabina"};
			final ArrayList<Integer> mSelectedItems = new ArrayList();  // Where we track the selected items

			alert.setTitle("¿Ha realizado las siguientes acciones?").setCancelable(false)

					.setMultiChoiceItems(items, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
													boolean isChecked) {
									if (isChecked) {
										// If the user checked the item, add it to the selected items
										mSelectedItems.add(which);
									}
									else if (mSelectedItems.contains(which)) {

										// Integer.valueOf removes the value rather than the
										// element at that position.
										mSelectedItems.remove(Integer.valueOf(which));
									}
								}
							})
					.setPositiveButton(R.string.si, null)
					.setNegativeButton(R.string.no, (dialog, id) -> {
						dialog.cancel();
					});

			final AlertDialog alertDialog = alert.create();
			alertDialog.show();
			// Overridden like the one above so the dialog stays open until every item is ticked.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelectedItems.size() == items.length) {
						alertDialog.cancel();
						saveModel1();
					}
					else {
						ViewUtils.toast(FichaEngraseActivity.this, "Debe marcar validar todas las opciones!");
					}
				}
			});
			return false;
		}
		else if (Company.isAsmon()) {
			saveModePre2();
			return false;
		}
		else
			return saveModel1();
	}

	/**
	 * Always ends in ComprobarOT and returns false. The telephone test is asked only for finished
	 * lines whose aparato has a phone, and both answers continue.
	 */
	private boolean saveModePre2(){
		if (Company.isAsmon()) {
			if (aparato != null && aparato.getTelefono() != null &&
					linea.isFinalizado()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setMessage("Este Ascensor requiere prueba " +
					"telefónica\n¿Cómo funciona")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("Bien", (dialog, id) -> {
							dialog.cancel();
							linea.setEstadoTelefono("Bien");
							ComprobarOT();
						}).setNegativeButton("Mal", (dialog, id) -> {
							dialog.cancel();
							linea.setEstadoTelefono("Mal");
							ComprobarOT();
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				return false;
			}

		}
		ComprobarOT();
		return false;
	}
}
