/*
 * Payload of a carpool-list reply: one batch of CarpoolModel entries plus timeline, max, offset
 * and lastPage. The first three share their names with parameters that CarpoolDto.getCarpoolList
 * sends.
 */
package com.zennomex.alt399.carpool.model;

import java.util.List;

public class CarpoolListRetDataModel {
    private List<CarpoolModel> carpoolList;
    private String timeline;
    private String max;
    private String offset;
    /**
     * Held as text like the other paging values, so any end-of-list test must compare or parse the
     * string itself.
     */
    private String lastPage;

    public List<CarpoolModel> getCarpoolList() {
        return carpoolList;
    }

    public void setCarpoolList(List<CarpoolModel> carpoolList) {
        this.carpoolList = carpoolList;
    }

    public String getTimeline() {
        return timeline;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getLastPage() {
        return lastPage;
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }
}
