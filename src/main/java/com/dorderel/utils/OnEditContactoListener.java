/*
 * Callback that hands a listener a Contacto to edit.
 */
package com.dorderel.utils;

import com.dorderel.models.Contacto;

public interface OnEditContactoListener {
    void editContacto(Contacto c);
}
