/*
 * Payload of the upgrade reply, holding one upgrade record.
 */
package com.zennomex.alt399.loading.model;

public class UpgradeRetDataModel {
    public UpgradeModel upgrade;
}
