/*
 * Pairs a category's display label (mkey) with its code (mvalue) in public fields.
 */
package com.zennomex.alt399.userinfo.view;

public class SuggestionCategory {
    public String mkey;
    public String mvalue;

    public SuggestionCategory(String key, String value){
        this.mkey = key;
        this.mvalue = value;
    }

}
