/*
 * Marker interface without methods; it defines no callback at all.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnResListener {
}
