/*
 * Declares read access to a column's index, name and type label.
 */
package com.zennomex.alt399.jpush.model;

public interface ColumnMetadata {
    int getIndex();
    String getName();
    String getType();
}
