/*
 * Holds one fixed integer style id and two ids read from R.style fields.
 */
package app.res;

import com.salesforce.dreamforce.R;

public final class StyleResIds {

    public final static int style_a = 2130968722;

    public final static int dialogStyle = R.style.dialogStyle;

    public final static int settingsBodyText = R.style.settingsBodyText;

}
