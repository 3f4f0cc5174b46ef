// Stand-in for Unity LevelPlay's ad info (ad networks have nothing to show here).
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
