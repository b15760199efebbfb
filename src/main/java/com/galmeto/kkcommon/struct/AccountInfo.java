/*
 * Serializable account or profile record with public fields for identity, contact details, login
 * and ranking data, plus media fields such as URLs at several widths, sizes and durations. equals
 * and hashCode look only at type, name, level, province, city, phone, email, address and remark.
 * Two instances that differ only in avatar, score, enabled or any media field therefore count as
 * equal.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    /**
     * A fixed version id keeps already serialized instances readable after compatible changes to
     * the class, such as added fields.
     */
    private static final long serialVersionUID = -2729034354103963220L;

    /**
     * Starts at 1 for a new instance; it is the first field equals compares and the seed of
     * hashCode.
     */
    public int type = 1;
    public String name;
    public int level;

    public String avatar;
    public String address;
    public String province;
    public String city;
    public String phone;
    public String email;
    public String remark;

    /**
     * Boxed, so it can be null when no login time is known.
     */
    public Long lastLogin;
    public int score;
    public int rank;
    public boolean enabled = false;

    // media fields, used when the info describes a feed's picture, video or audio
    public String url;
    public String path;
    public String cover;
    public String coverUrl;
    public String posterUrl;
    public String mediaUrl;
    public String imageUrl;
    public String imageUrl128;
    public String imageUrl272;
    public String imageUrl400;
    public String imageUrl720;
    public String imageUrl1280;
    public int width;
    public int height;
    public int duration;
    public int mediaDuration;
    public int mediaFrom;
    public long localId;

    /**
     * Requires exactly the same runtime class, so a subclass instance never equals a plain
     * AccountInfo. Strings are compared null-safely, so two null names match. The fields checked
     * here must stay the same as those hashed in hashCode.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AccountInfo that = (AccountInfo) o;

        if (type != that.type)
            return false;
        if (level != that.level)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (province != null ? !province.equals(that.province) : that.province != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null)
            return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null)
            return false;
        if (email != null ? !email.equals(that.email) : that.email != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null)
            return false;
        return remark != null ? remark.equals(that.remark) : that.remark == null;
    }

    /**
     * Multiplies by 31 before adding each field and counts null strings as 0, with int overflow
     * simply wrapping. For example, type 0, level 0 and all nine strings null give 0.
     */
    public int hashCode() {
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + (province != null ? province.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        return result;
    }
}
