/*
 * Holds one salary slip as stored locally, with plain getters and setters for each column. The
 * read flag is a string in storage but is exposed to callers as a boolean.
 */
package com.zennomex.alt399.userinfo.view;

import com.zennomex.alt399.common.model.CommonDbModel;

/**
 * 薪资条, kept in the local table. time is the push time (yyyyMMddHHmmss), content the
 * DES-encrypted slip, read "1" once opened.
 */
public class Salary extends CommonDbModel<Salary> {
    private String staffNo;
    private String salaryId;
    private String time;
    private String content;
    private String read;

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getSalaryId() {
        return salaryId;
    }

    public void setSalaryId(String salaryId) {
        this.salaryId = salaryId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Only the exact string "1" counts as read: null, "0" or any other value gives false.
     */
    public boolean isRead() {
        return "1".equals(read);
    }

    public void setRead(String read) {
        this.read = read;
    }
}
