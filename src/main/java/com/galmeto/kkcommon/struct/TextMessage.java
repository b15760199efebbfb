/*
 * BaseItem carrying a single string of text content.
 */
package com.galmeto.kkcommon.struct;

public class TextMessage extends BaseItem {

    public String content;
}
