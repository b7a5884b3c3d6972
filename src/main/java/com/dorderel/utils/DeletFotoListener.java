/*
 * Handles a long press on a photo thumbnail: it reads the Foto from the view's tag and shows a
 * list dialog whose choices depend on whether the record is editable. A choice edits the photo's
 * notes in FichaObservacionesActivity, opens it in the default viewer, deletes it and redraws the
 * thumbnails, or marks it to be sent again.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.FichaObservacionesActivity;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;

import java.util.List;

/**
 * Funcionalidad para mostrar diferentes opciones al seleccionar una foto en las
 * ventanas de fichas, para poder borrarlas o visualizarlas a tamaño mayor
 */
public class DeletFotoListener implements View.OnLongClickListener {
    private Activity context;
    /**
     * The same list the thumbnails were built from; deleting removes the photo from it and passes
     * the list back to ViewUtils.loadFotos.
     */
    private List<Foto> items;
    private boolean isEditable;

    public DeletFotoListener(Activity context, List<Foto> aItems, boolean aIsEditable){
        this.context = context;
        this.isEditable = aIsEditable;
        this.items = aItems;
    }
    @Override
    public boolean onLongClick(View v) {
        // A view without a tag returns false, leaving the long press unconsumed; a tag that is not
        // a Foto would fail the cast.
        if (v.getTag() == null) {
            return false;
        }
        final Foto foto = (Foto) v.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.opciones_foto)
                .setItems(this.isEditable ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // With isEditable, position 0 edits the notes, 1 opens the viewer and 2
                       // deletes. Without it, 0 opens the viewer and 1 marks the photo as not
                       // sent. Each branch tests isEditable, so each position maps to exactly one
                       // action.
                       if (which == 0  && DeletFotoListener.this.isEditable) {
                            Intent intent = new Intent(context, FichaObservacionesActivity.class);
                            intent.putExtra("PARAM_TITLE", "Observaciones foto");
                            intent.putExtra("PARAM_ID", foto.getId());
                            intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                            // The result comes back to the Activity's onActivityResult under
                            // OBSERVACIONES_FOTO_ACTIVITY, with the photo id saying which photo to
                            // update.
                            DeletFotoListener.this.context.startActivityForResult(intent,ViewUtils.OBSERVACIONES_FOTO_ACTIVITY);
                        }
                        else if ((which == 1  && DeletFotoListener.this.isEditable) || which == 0 && !DeletFotoListener.this.isEditable) {
                            ViewUtils.openImageWithDefaultViewer(context, foto.getNombre());
                        }
                        else if (which == 2  && DeletFotoListener.this.isEditable) {
                            DeletFotoListener.this.items.remove(foto);
                           // Only photos with a positive id are deleted from the database; the
                           // others exist only in the list.
                           if (foto.getId() > 0) DataContext.getFotos().delete(foto);
                            ViewUtils.loadFotos(context, DeletFotoListener.this.items, isEditable);
                        } else if (which == 1  && !DeletFotoListener.this.isEditable) {
                            // Flags the stored photo as not sent, matched by its id.
                            DataContext.getFotos().markAsNotSended("id", foto.getId());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
        // true consume el evento para que no se produzca también el onclick
        return true;
    }
}
