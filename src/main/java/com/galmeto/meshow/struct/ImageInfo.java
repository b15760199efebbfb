/*
 * Adds selected, enabled, tag and position state to a Thumbnail; the title, width and height
 * printed by toString come from that superclass.
 */
package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.Thumbnail;

import java.io.Serializable;

public class ImageInfo extends Thumbnail implements Serializable {
    /**
     * Both flags start false; the selection getter is named getSelected rather than isSelected.
     */
    private boolean selected;
    private boolean enabled;
    private String tag;
    private int position;

    public ImageInfo(String URL, String image, int width, int height) {
        super(URL, image, width, height);
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * position has a setter but no getter in this class.
     */
    public void setPosition(int position){
        this.position = position;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "image---->>url=" + title + "width=" + width + "height"
                + height;
    }

}
