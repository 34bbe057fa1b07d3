// Stand-in for the IronSource mediation SDK: a banner's size.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();
}
