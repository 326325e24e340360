/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.jalvitix.carcar.model;

public class IMSession {
}
