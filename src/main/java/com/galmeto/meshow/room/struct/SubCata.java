package com.galmeto.meshow.room.struct;

/**
 * A sub-category of the category list and how its rooms are fetched.
 */
public class SubCata {
    public int cataId;
    public String cataName;
    public StreamInfo.StreamSource subCataSource;
}
