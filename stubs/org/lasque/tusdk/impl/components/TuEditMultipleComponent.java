// Stand-in for the TuSDK photo SDK's TuEditMultipleComponent: the multi-tool editor, given an image (bitmap, record or temp file).
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;
import java.util.List;

public class TuEditMultipleComponent extends TuSdkComponent {

    public static class ComponentOption {
        private final TuEditMultipleOption editMultipleOption = new TuEditMultipleOption();
        private final FilterOption editFilterOption = new FilterOption();
        private final CuterOption editCuterOption = new CuterOption();

        public TuEditMultipleOption editMultipleOption() {
            return editMultipleOption;
        }

        public FilterOption editFilterOption() {
            return editFilterOption;
        }

        public CuterOption editCuterOption() {
            return editCuterOption;
        }
    }

    /** Filter tool settings: the filter codes offered. */
    public static class FilterOption {
        private List<String> filterGroup;

        public void setFilterGroup(List<String> filterGroup) {
            this.filterGroup = filterGroup;
        }
    }

    /** Crop tool settings: the offered ratios, as a bit set of ratio types. */
    public static class CuterOption {
        private int ratioType;

        public void setRatioType(int ratioType) {
            this.ratioType = ratioType;
        }
    }

    private final ComponentOption componentOption = new ComponentOption();
    private Bitmap image;
    private ImageSqlInfo imageSqlInfo;
    private File tempFilePath;

    public TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity, delegate);
    }

    public ComponentOption componentOption() {
        return componentOption;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public TuEditMultipleComponent setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        this.imageSqlInfo = imageSqlInfo;
        return this;
    }

    public TuEditMultipleComponent setTempFilePath(File tempFilePath) {
        this.tempFilePath = tempFilePath;
        return this;
    }
}
