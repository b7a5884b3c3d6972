/*
 * Marks a notice or a reminder as read when opened with its id in the extras, then finishes
 * without showing a layout. A notice id takes precedence when both ids are present. The item is
 * loaded from DataContext, stamped with the current time as its read date and saved through
 * update. A notice also has its read-mark-transferred flag set to false.
 */
package com.dorderel.app;

import android.app.Activity;
import android.os.Bundle;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aviso;
import com.dorderel.models.Recordatorio;

import java.util.Date;

public class NotificactionServiceAction extends Activity {

    public static final String PARAM_ID_RECORDATORIO = "ID_RECORDATORIO";

    public static final String PARAM_ID_AVISO = "ID_AVISO";

    private Recordatorio recordatorio;
    private Aviso aviso;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(PARAM_ID_AVISO)) {
                aviso = DataContext.getAvisos().getById(extras.getInt(PARAM_ID_AVISO));
                markAvisoAsReaded();
                finish();
            } else if (extras.containsKey(PARAM_ID_RECORDATORIO)) {
                recordatorio = DataContext.getRecordatorios().getById(extras.getInt(PARAM_ID_RECORDATORIO));
                markRecordatorioAsReaded();
                finish();
            }
        }
    }

    /**
     * An id with no matching notice is silently skipped.
     */
    private void markAvisoAsReaded() {
        // La marca de lectura queda pendiente de traspasar
        if (aviso != null) {
            aviso.setMarcaLecturaTraspasada(false);
            aviso.setFechaLectura(new Date());
            DataContext.getAvisos().update(aviso);
        }
    }

    private void markRecordatorioAsReaded() {
        if (recordatorio != null) {
                recordatorio.setFechaLectura(new Date());
                DataContext.getRecordatorios().update(recordatorio);
        }
    }
}
