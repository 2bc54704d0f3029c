/*
 * Holds two fixed integer ids and two ids read from R.anim, exposed as static constants.
 */
package app.res;

import com.salesforce.dreamforce.R;

public final class AttrResIds {

    public final static int attr_a = 2130771981;

    public final static int attr_b = 2130771982;

    public final static int bannerIn = R.anim.bannerIn;

    public final static int bannerOut = R.anim.bannerOut;

}
