/*
 * Type argument for VerifyCheckCodeResponeModel; it declares no fields at all.
 */
package com.zennomex.alt399.login.model;

public class VerifyCheckCodeRetDataModel {
}
