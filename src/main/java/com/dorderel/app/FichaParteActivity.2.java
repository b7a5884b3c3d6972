package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.Parte;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ViewUtils;
import java.util.Date;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener,
            ICodigoAparato, OnEditContactoListener    {

    private Parte parte;
    private Aparato aparato;

    private View.OnLongClickListener deleteFotoListener2 = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // A tagless view is not a photo: returning false leaves the long click unconsumed.
            if (v.getTag() == null) return false;
            final Foto foto = (Foto) v.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(parte.getFechaFin() == null ? R.array.opciones_foto_array:R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Recomputed at click time, so the branch taken matches the end date
                            // as it is when the item is picked.
                            boolean editable = parte.getFechaFin()==null;
                            if (which == 0 && editable) {
                                Intent mIntent = new Intent(FichaParteActivity.this, FichaObservacionesActivity.class);
                                mIntent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                mIntent.putExtra("PARAM_ID", foto.getId());
                                mIntent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                // Request code 8 is shared with the closed-parte observations
                                // branch, so both results arrive through the same code.
                                startActivityForResult(mIntent, 8);
                            } else if ((which == 1 && editable) || which == 0) {
                                ViewUtils.openImageWithDefaultViewer(FichaParteActivity.this, foto.getNombre());
                            } else if (which == 2  && editable) {
                                parte.getFotos2().remove(foto);
                                // Only photos with a positive id are removed from storage; the
                                // rest exist only in the parte's list.
                                if (foto.getId() > 0) DataContext.getFotos().delete(foto);
                                loadFotosCampana();
                            } else if (which == 1) {
                                // On a closed parte, item 1 flags the photo to be sent again
                                // instead of deleting it.
                                DataContext.getFotos().markAsNotSended ("id", foto.getId());
                            } else if (which == 2) { // agregar observaciones
                                Intent mIntent = new Intent(FichaParteActivity.this, FichaObservacionesActivity.class);
                                mIntent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
                                mIntent.putExtra("PARAM_ID", foto.getId());
                                mIntent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                                startActivityForResult(mIntent, 8);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();

            return  true;
        }
    };

    private final TimePickerDialog.OnTimeSetListener timePickerListener
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            // The deprecated Date constructor and getters work in local time, so the stored value
            // follows the device's time zone.
            Date d = new Date();
            // Keeps today's date and replaces only hour and minute; seconds become zero. Picking
            // 9:30 on any day stores today at 09:30:00 local time.
            parte.setFechaEntrada(new Date(d.getYear(), d.getMonth(), d.getDate(),selectedHour,selectedMinute));
            loadModel();
        }
    };

    private final TimePickerDialog.OnTimeSetListener timePickerListener2
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Date d = new Date();
            parte.setFechaSalida(new Date(d.getYear(), d.getMonth(), d.getDate(),selectedHour,selectedMinute));
            loadModel();
        }
    };

    /**
     * Same pattern as the two listeners above, but it sets the displacement time.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListener3
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Date d = new Date();
            parte.setFechaDesplazamiento(new Date(d.getYear(), d.getMonth(), d.getDate(),selectedHour,selectedMinute));
            loadModel();
        }
    };

    /**
     * Shows the fixed parts-ownership notice; it cannot be dismissed by back or outside touch, and
     * accepting only closes it.
     */
    private final View.OnClickListener cesionClicklistener = view -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(FichaParteActivity.this);
        builder.setMessage(  "En el día de hoy se ha producido una avería en el ascensor que impide su normal funcionamiento." +
                " Con el fin de que se pueda dar servicio de manera inmediata nuestro técnico ha procedido a la sustitución de las piezas necesarias para ello ," +
                " si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de reparación y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto," +
                " dichas piezas serán propiedad ,única y exclusivamente, de la empresa mantenedora. " +
                "\nY en prueba de conformidad firma la presente:\n\n")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.accept),(dialog, which) -> {});
        builder.create().show();
    };

    private final View.OnClickListener FotosAparatosClicklistener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no aparato loaded, the click does nothing.
            if (aparato != null) {
                String codigo =aparato.getCodigoAparato();
                Intent intent= new Intent(FichaParteActivity.this,FichaFotoActivity.class);
                intent.putExtra("CODIGO_APARATO", codigo);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener searchDescripcionListener = view -> selectTipoAviso();

}
