// Stand-in for Unity LevelPlay's ad error (ad networks have nothing to show here).
package com.unity3d.mediation;

public class LevelPlayAdError {
}
