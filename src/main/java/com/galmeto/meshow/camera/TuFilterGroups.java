package com.galmeto.meshow.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter groups offered when a picture is edited.
 */
public class TuFilterGroups {

    /**
     * The app names no filter group of its own: an empty list leaves the editor with the SDK's
     * built-in filters.
     */
    public static List<String> getDefaultGroups() {
        return new ArrayList<String>();
    }
}
