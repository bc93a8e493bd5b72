/*
 * Logging tag used by MainPresenter's debug messages.
 */
package com.velnolin.five_g_keeper.util

const val MAIN_TAG = "MAIN_TAG"
