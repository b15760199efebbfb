// Stand-in for the TuSDK photo SDK's TuEditMultipleOption: settings of the multi-tool editor, e.g. which tools are left out.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.util.EnumSet;

public class TuEditMultipleOption {
    private final EnumSet<TuEditActionType> disabledModules = EnumSet.noneOf(TuEditActionType.class);

    public void disableModule(TuEditActionType type) {
        disabledModules.add(type);
    }
}
