package com.dorderel.app;

import com.dorderel.models.Contacto;

/**
 * The contacts of one apparatus (PARAM_CODIGO_APARATO), or of its client, to call, edit or add.
 * Unlike the new notice's list, a tap on a contact picks nothing.
 */
public class ContactosList extends NuevoAvisoContactoList {

	/**
	 * Empty, so a tap here picks nothing.
	 */
	@Override
	public void selectContacto(Contacto contacto) {
	}
}
