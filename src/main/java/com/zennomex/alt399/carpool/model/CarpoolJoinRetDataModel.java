/*
 * Payload of a carpool-join reply: the carpool record, held in a public field.
 */
package com.zennomex.alt399.carpool.model;

public class CarpoolJoinRetDataModel {
    public CarpoolModel carpool;
}
