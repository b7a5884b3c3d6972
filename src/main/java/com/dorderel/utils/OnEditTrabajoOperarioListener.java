/*
 * Callback that hands a listener a TrabajoOperario to edit.
 */
package com.dorderel.utils;

import com.dorderel.models.TrabajoOperario;

public interface OnEditTrabajoOperarioListener {
    void editTrabajoOperario(TrabajoOperario to);
}
