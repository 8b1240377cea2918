/*
 * Shared base for LitePal models, adding nothing to LitePalSupport's persistence methods.
 */
package com.norvelio.citytag.base;

import android.annotation.SuppressLint;

import org.litepal.crud.LitePalSupport;

@SuppressLint("Registered")
public class BaseLitepal extends LitePalSupport {
}
