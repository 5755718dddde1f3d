/* Stand-in for the Facebook Audience Network class the ad view names, which no registry serves. */
package com.facebook.ads;

public class m {
    public enum a_2 {
        HEIGHT_100
    }
}
