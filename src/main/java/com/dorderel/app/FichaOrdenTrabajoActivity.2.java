package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ViewUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FichaOrdenTrabajoActivity extends Activity
         implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener,
        FasesOTAdapter.IFasesOTAdaptenerListener {

    private OrdenTrabajo orden;

    private LineaOT linea;

    private boolean isEditable;
    private Aparato aparato;

    private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Views without a Foto tag do not consume the long press, so other handling still
            // applies.
            if (v.getTag() == null) {
                return false;
            }

            final Foto foto = (Foto) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(isEditable ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // In editable mode the items are observations, view and delete. In
                            // read-only mode they are view, mark as not sent and observations.
                            if ((which == 0 && isEditable) ) {

                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", "Observaciones foto");
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                // Request code 5 is shared by every photo observations screen
                                // launched from this activity, so the result handler cannot tell
                                // them apart by code.
                                startActivityForResult(intent, 5);
                            } else if ((which == 1 && isEditable) || (which == 0 && !isEditable ) ) {
                                ViewUtils.openImageWithDefaultViewer(FichaOrdenTrabajoActivity.this, foto.getNombre());
                            } else if (which == 2 && isEditable) {
                                linea.getFotos().remove(foto);
                                // A photo with no positive id was never stored, so it is only
                                // taken off the line's list. Stored photos are also deleted from
                                // the database.
                                if (foto.getId() > 0) {
                                    DataContext.getFotos().delete(foto);
                                }
                                // Rebuilds the photo views, because the long-pressed view still
                                // holds the removed Foto in its tag.
                                loadFotos();
                            }else if (which == 1 && !isEditable) {
                                DataContext.getFotos().markAsNotSended("id", foto.getId());
                            } else if ( which == 2 && !isEditable) {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(intent, 5);
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });


            builder.create().show();
            return true;
        }
    };

    private View.OnLongClickListener deleteFotoListener2 = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() == null) {
                return false;
            }

            final Foto foto = (Foto) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(orden.getFechaFin()==null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	
                        	// Read again when an item is picked, not taken from the moment the
                        	// menu was built, so the branches follow the order's current end date.
                        	boolean isEditableLca = orden.getFechaFin() == null;
                        	
                            if ((which == 0 && isEditableLca) ) {

                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(intent, 5);
                            } else if ((which == 1 && isEditableLca) || (which == 0 )) {
                                ViewUtils.openImageWithDefaultViewer(FichaOrdenTrabajoActivity.this, foto.getNombre());
                            } else if (which == 2 && isEditableLca) {
                                linea.getFotos2().remove(foto);
                                if (foto.getId() > 0) {
                                    DataContext.getFotos().delete(foto);
                                }
                                loadFotosCampana();
                            }else if (which == 1 ) {
                                DataContext.getFotos().markAsNotSended("id", foto.getId());
                            } else if ( which == 2 ) {
                                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaObservacionesActivity.class);

                                intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                intent.putExtra("PARAM_ID", foto.getId());
                                intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(intent, 5);
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.create().show();
            return true;
        }
    };

    private View.OnClickListener callClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnCallOT) {
                verifyCallContact(R.id.telefono_ot);
            } else if (v.getId() == R.id.btn2CallOT) {
                verifyCallContact(R.id.telefono2_ot);
            } else if (v.getId() == R.id.btnCallCabina) {
                // The cabin phone is dialed directly, while the other numbers go through
                // verifyCallContact first.
                ViewUtils.callContact(FichaOrdenTrabajoActivity.this, R.id.telefono_cabina);

            } else if (v.getId() == R.id.btnCall_tel_apa1) {
                verifyCallContact(R.id.telefono_apa1);
            }
        }
    };
    
    // Shows the notice about replaced parts remaining the maintenance company's property
    private final  View.OnClickListener cesionClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);
            builder.setMessage (
                    "En el día de hoy se ha producido una avería en el ascensor que impide su normal funcionamiento. " +
                            "Con el fin de que se pueda dar servicio de manera inmediata nuestro técnico ha procedido a la sustitución de las piezas " +
                            "necesarias para ello , si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de " +
                            "reparación y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto, dichas piezas " +
                            "serán propiedad ,única y exclusivamente, de la empresa mantenedora. \n"+
                            "Y en prueba de conformidad firma la presente:\n\n")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }


                    });

            builder.create().show();
        }
    };

    private final View.OnClickListener FotosAparatosClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when no equipment is loaded, because the photo screen needs its code.
            if ( aparato != null){
                String calParam = aparato.getCodigoAparato();
                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaFotoActivity.class );
                intent.putExtra("CODIGO_APARATO", calParam);
                startActivity(intent);
            }
        }
    };






    private final TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            Date hoy = new Date();
            // Only the time of day matters; today's date is filled in so the picked hour and
            // minute can be formatted as "HH:mm" with leading zeros, e.g. 9:05 gives "09:05" and
            // then 9.05.
            Date currentTime = new Date(hoy.getYear(), hoy.getMonth(), hoy.getDate(), hourOfDay, minutes);
            SimpleDateFormat d = new SimpleDateFormat("HH:mm");
            String time = d.format(currentTime);

            //Casting de un String a un double.
            double value_ = Double.parseDouble(time.replace(":", "."));
            linea.setHorasFuncionamiento(value_);
            loadModel();
        }
    };
 
}
