/*
 * Implemented by anything that can report its apparatus code.
 */
package com.dorderel.utils;

public interface ICodigoAparato {
    public String getCodigoAparato();
}
