/*
 * Declares an empty final class in the app package, with no members.
 */
package com.dorderel.app;

public final class FichaContactoActivity$$ExternalSyntheticBackport0 {
}
