/*
 * Callback that passes a selected Contacto to the listener.
 */
package com.dorderel.utils;

import com.dorderel.models.Contacto;

public interface OnItemClickListener {
    void selectContacto(Contacto contacto);
}
