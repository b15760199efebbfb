/*
 * BaseItem with a sheet type, a second version and a sheet id. Both of the long fields start at
 * -1.
 */
package com.galmeto.kkcommon.struct;

/**
 * 消息单属性说明
 *
 */
public class MsgSheet extends BaseItem {

    public int sheetType;  	     //消息单状态
    public long version2 = -1L;      //消息单版本2
    public long sheetId  = -1L;	     //消息单Id

    /**
     * True only for a MsgSheet, subclasses included, whose inherited fields are equal under
     * BaseItem.equals and whose sheetId matches.
     */
    @Override
    public boolean equals(Object o) {
        boolean bRet = false;

        if (o instanceof MsgSheet) {
            MsgSheet that = (MsgSheet) o;
            bRet = super.equals(o) && that.sheetId == sheetId;
        }

        return bRet;
    }

    /**
     * Prints inherited fields only.
     */
    public String toString() {
        return "MsgSheet:[" + subtitle + "," + icon + "," + kind + "]";
    }
}
