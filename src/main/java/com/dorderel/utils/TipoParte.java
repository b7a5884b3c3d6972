/*
 * Lists the kinds of work report, with NULL for none.
 */
package com.dorderel.utils;

public enum TipoParte {
	AVISO,
	ENGRASE,
	ORDEN_TRABAJO,
	PARTE_PDA,
	NULL
}
