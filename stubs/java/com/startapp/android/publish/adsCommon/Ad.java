// Stand-in for the StartApp SDK's Ad class: it does no network and shows no real ad.
package com.startapp.android.publish.adsCommon;

/**
 * The ad handed to the load and display listeners. The app only passes it along, so it has no
 * members.
 */
public class Ad {
    Ad() {
    }
}
