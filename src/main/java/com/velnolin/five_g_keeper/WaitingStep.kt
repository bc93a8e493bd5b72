/*
 * Stages with increasing hour counts; NotificationReceiver subtracts neighbouring counts.
 */
package com.velnolin.five_g_keeper

enum class WaitingStep(val waitingHour: Int) {
    Zero(0),

    First(4),

    Second(12),

    Third(36)
}
