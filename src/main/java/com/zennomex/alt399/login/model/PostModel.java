package com.zennomex.alt399.login.model;

/**
 * An entry of the login reply's picNavList and postList; the app reads none of its fields.
 */
public class PostModel {
}
