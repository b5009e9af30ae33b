// Stand-in for the StartApp SDK's Banner3DSize class: it does no network and shows no real ad.
package com.startapp.android.publish.ads.banner.banner3d;

/**
 * The size of a 3D banner. The app only constructs one, so it has no other members.
 */
public class Banner3DSize {
    public Banner3DSize() {
    }
}
