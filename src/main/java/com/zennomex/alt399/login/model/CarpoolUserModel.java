/*
 * Extends the serializable user record with two more string fields, boardAddr and boardPos, each
 * stored and returned as given with no checks.
 */
package com.zennomex.alt399.login.model;

import java.io.Serializable;

public class CarpoolUserModel extends McUserModel implements Serializable {

    private String boardAddr;
    private String boardPos;

    public String getBoardAddr() {
        return boardAddr;
    }

    public void setBoardAddr(String boardAddr) {
        this.boardAddr = boardAddr;
    }

    public String getBoardPos() {
        return boardPos;
    }

    public void setBoardPos(String boardPos) {
        this.boardPos = boardPos;
    }


}
