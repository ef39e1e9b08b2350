/*
 * Empty data type for status-update responses, declaring no fields.
 */
package com.zennomex.alt399.callcar.model;

public class CallcarUpdtStatusRetDataModel {
}
