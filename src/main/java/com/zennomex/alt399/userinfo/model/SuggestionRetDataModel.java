/*
 * Data part of the feedback-submission response; it declares no fields.
 */
package com.zennomex.alt399.userinfo.model;

public class SuggestionRetDataModel {
}
