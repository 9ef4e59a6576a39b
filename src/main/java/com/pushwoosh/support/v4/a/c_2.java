/*
 * Single-method callback interface that takes one i.a_2 item.
 */
package com.pushwoosh.support.v4.a;

interface c_2 {
    void a(i.a_2 item);
}
