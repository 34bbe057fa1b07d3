// Stand-in for Facebook's Audience Network SDK: any ad that a listener hears of.
package com.facebook.ads;

public interface Ad {
}
