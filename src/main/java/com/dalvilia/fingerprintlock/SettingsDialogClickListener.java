/*
 * A stateless singleton dialog click listener that passes every click, with its dialog and button
 * index, to AppSetting.SettingsFragment.onDialogClick.
 */
package com.dalvilia.fingerprintlock;

import android.content.DialogInterface;

public final class SettingsDialogClickListener  implements DialogInterface.OnClickListener {
    public static final SettingsDialogClickListener INSTANCE = new SettingsDialogClickListener();
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppSetting.SettingsFragment.onDialogClick(dialog, which);
    }

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private SettingsDialogClickListener() {
    }
}
