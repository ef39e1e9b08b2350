/*
 * Type argument for ChangeBindResponeModel; it declares no fields at all.
 */
package com.zennomex.alt399.login.model;

public class ChangeBindRetDataModel {

}
