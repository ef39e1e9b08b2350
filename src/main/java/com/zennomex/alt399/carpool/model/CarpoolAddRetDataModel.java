/*
 * Payload of a carpool-add reply: the carpool record, held in a public field.
 */
package com.zennomex.alt399.carpool.model;

public class CarpoolAddRetDataModel {
    public CarpoolModel carpool;
}
