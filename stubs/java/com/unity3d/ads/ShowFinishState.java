// Stand-in for Unity Ads' show finish state.
package com.unity3d.ads;

public enum ShowFinishState {
    COMPLETED
}
