/*
 * Single-method interface whose implementers return a Notification.Builder from a().
 */
package com.pushwoosh.support.v4.a;

import android.app.Notification;

interface d_2 {
    Notification.Builder a();
}
