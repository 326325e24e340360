/*
 * Names three list kinds: number, gender and cartype.
 */
package com.jalvitix.carcar.model;

public enum ListType {
    number, gender, cartype;
}
