// Stand-in for the TuSDK photo SDK's TuEditActionType: the tools of the multi-tool editor.
package org.lasque.tusdk.modules.components.edit;

public enum TuEditActionType {
    TypeUnknow,
    TypeAdjust,
    TypeAperture,
    TypeHolyLight,
    TypeSharpness,
    TypeSkin,
    TypeSmudge,
    TypeSticker,
    TypeVignette,
    TypeWipeFilter
}
