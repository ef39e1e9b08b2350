/*
 * Data type for delete replies, which declares no fields of its own.
 */
package com.zennomex.alt399.carpool.model;

public class CarpoolDeleteRetDataModel {
}
